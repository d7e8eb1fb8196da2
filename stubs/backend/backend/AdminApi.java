/* Part of the backend stand-in: the calls of the rider app and the operators, which this project does not hold. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;

import java.util.Map;
import java.util.function.Function;

final class AdminApi {
    private final State state;

    /** The booking's details as the rider app sends them: type, people, notes, delivery, advance, items. */
    private static void details(State.Trip t, Map<String, String> f) {
        t.type = f.getOrDefault("nTripType", t.type);
        t.carType = f.getOrDefault("vCarName", t.carType);
        t.dropoffPersonName = f.getOrDefault("vDropoffPersonName", "");
        t.dropoffPersonNo = f.getOrDefault("vDropoffPersonNo", "");
        t.notes = f.getOrDefault("vNotes", "");
        t.pickupNotes = f.getOrDefault("vPickupNotes", "");
        t.dropoffNotes = f.getOrDefault("vDropoffNotes", "");
        t.deliveryType = f.getOrDefault("nDeliveryType", "0");
        t.businessName = f.getOrDefault("vBusinessName", "");
        t.advanceAmount = Double.parseDouble(f.getOrDefault("dAdvanceAmount", "0"));
        // A food order (8, 11) was accepted by the restaurant when it was booked
        if (t.type.matches("8|11")) t.orderAcceptedAt = State.now();
        if (f.containsKey("Food")) t.food = com.google.gson.JsonParser.parseString(f.get("Food")).getAsJsonArray();
    }

    AdminApi(State state) {
        this.state = state;
    }

    void register(Map<String, Function<Request, Reply>> calls) {
        calls.put("createDriver", r -> Reply.ok("Driver created", state.userModel(state.registerDriver(
                r.field("nMobileNo"), r.field("vCountryCode"), r.field("vPassword"),
                r.field("vFirstName", ""), r.field("vLastName", "")), null)));
        calls.put("sendRiderMessage", r -> {
            state.addMessage(state.trip(r.field("nTripId")), "1", r.field("vMessage"));
            return Reply.ok("Message sent", new com.google.gson.JsonObject());
        });
        calls.put("rateDriver", r -> {
            State.Trip t = state.trip(r.field("nTripId"));
            t.riderRate = r.field("nRate");
            t.riderReview = r.field("vReview", "");
            return Reply.ok("Rated", new com.google.gson.JsonObject());
        });
        calls.put("createTripRequest", r -> {
            State.Trip t = state.createTrip(
                    r.field("vRiderName"), r.field("vMobileNo"), Double.parseDouble(r.field("dSourceLat")),
                    Double.parseDouble(r.field("dSourceLng")), r.field("vSourceAddress"),
                    r.fields.containsKey("dDestinationLat") ? Double.valueOf(r.field("dDestinationLat")) : null,
                    r.fields.containsKey("dDestinationLng") ? Double.valueOf(r.field("dDestinationLng")) : null,
                    r.field("vDestinationAddress", ""));
            details(t, r.fields);
            // A multi-dispatch booking (types 9-11) lists its steps in SubTrip: each a drop with its own person
            if (r.fields.containsKey("SubTrip")) {
                for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.field("SubTrip")).getAsJsonArray()) {
                    java.util.Map<String, String> f = new java.util.HashMap<>();
                    e.getAsJsonObject().entrySet().forEach(entry -> f.put(entry.getKey(), entry.getValue().getAsString()));
                    State.Trip step = state.createTrip(t.riderName, t.riderMobile, t.sourceLat, t.sourceLng, t.sourceAddress,
                            Double.valueOf(f.get("dDestinationLat")), Double.valueOf(f.get("dDestinationLng")), f.getOrDefault("vDestinationAddress", ""));
                    step.parentId = t.id;
                    f.putIfAbsent("nTripType", t.type);
                    details(step, f);
                }
            }
            return Reply.ok("Trip requested", state.tripModel(t));
        });
        calls.put("cancelTrip", r -> {
            State.Trip t = state.trip(r.field("nTripId"));
            if (t == null || !(t.status.equals("0") || t.status.equals("1"))) return Reply.error(400, "This trip can not be cancelled");
            t.status = "3";
            t.cancelBy = "1";
            t.cancelReason = r.field("vCancelReason", "");
            return Reply.ok("Trip cancelled", state.tripModel(t));
        });
        calls.put("verifyDocument", r -> {
            State.Driver d = state.driverById(r.field("nDriverId"));
            if (d == null || !d.documents.containsKey(r.field("nDocumentId"))) return Reply.error(400, "Document not found");
            d.verifiedDocuments.add(r.field("nDocumentId"));
            return Reply.ok("Document verified", new com.google.gson.JsonObject());
        });
    }
}
