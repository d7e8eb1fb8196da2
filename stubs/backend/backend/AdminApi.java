/* Part of the backend stand-in: the calls of the rider app and the operators, which this project does not hold. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;

import java.util.Map;
import java.util.function.Function;

final class AdminApi {
    private final State state;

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
            t.type = r.field("nTripType", t.type);
            t.dropoffPersonName = r.field("vDropoffPersonName", "");
            t.dropoffPersonNo = r.field("vDropoffPersonNo", "");
            t.notes = r.field("vNotes", "");
            if (r.fields.containsKey("Food")) t.food = com.google.gson.JsonParser.parseString(r.field("Food")).getAsJsonArray();
            return Reply.ok("Trip requested", state.tripModel(t));
        });
    }
}
