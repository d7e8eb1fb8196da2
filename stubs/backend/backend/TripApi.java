/* Part of the backend stand-in: the home feed, going online and the trip requests the app acts on. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.State.Driver;
import backend.State.Trip;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

final class TripApi {
    private final State state;
    private final BiFunction<String, BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn;

    TripApi(State state, BiFunction<String, BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn) {
        this.state = state;
        this.signedIn = signedIn;
    }

    void register(Map<String, Function<Request, Reply>> calls) {
        put(calls, "getTripRequestlist", this::home);
        put(calls, "changeOnlineOfflineStatus", this::onlineStatus);
        put(calls, "changeTripRequestStatus", this::requestStatus);
        put(calls, "getHeatmapData", (r, d) -> Reply.ok("", heatMap()));
        put(calls, "onDestination", this::onDestination);
        put(calls, "getDeliveryDetails", this::deliveryDetails);
        put(calls, "uploadTripImage", this::uploadTripImage);
        put(calls, "changeTripStatus", this::tripStatus);
        put(calls, "getTripFareDataAreawise", (r, d) -> Reply.ok("", state.fares.deepCopy()));
        put(calls, "addForwardDispatchTrip_v2", this::forwardDispatch);
        put(calls, "getTripDetails", (r, d) -> Reply.ok("", state.tripDetail(driversTrip(r, d))));
        put(calls, "addReview", (r, d) -> {
            Trip t = driversTrip(r, d);
            t.rating = r.field("nRating");
            t.review = r.field("vReview", "");
            return Reply.ok("Thank you for your feedback", new JsonObject());
        });
        put(calls, "getMessageList", (r, d) -> {
            JsonArray list = new JsonArray();
            driversTrip(r, d).messages.forEach(list::add);
            return Reply.ok("", list);
        });
        put(calls, "sentMessage", (r, d) -> {
            state.addMessage(driversTrip(r, d), "2", r.field("vMessage"));
            return Reply.ok("", new JsonObject());
        });
        put(calls, "getCancelReasonList", (r, d) -> Reply.ok("", state.cancelReasons.deepCopy()));
        put(calls, "sendSOS", (r, d) -> {
            state.sosCalls.add(r.field("nTripId") + " " + r.field("vSOSNumber"));
            return Reply.ok("SOS sent", new JsonObject());
        });
    }

    private void put(Map<String, Function<Request, Reply>> calls, String name, BiFunction<Request, Driver, Reply> call) {
        calls.put(name, signedIn.apply(name, call));
    }

    /** The home screen: the driver's state, the open requests, the ongoing trip, today's earnings and the wallet. */
    private Reply home(Request r, Driver d) {
        d.lat = Double.valueOf(r.field("dLat"));
        d.lng = Double.valueOf(r.field("dLng"));
        JsonObject data = state.settings.deepCopy();
        data.addProperty("isOnline", d.online ? "1" : "0");
        data.addProperty("vCarMarkerImage", "");
        JsonArray requests = new JsonArray();
        if (d.online) {
            for (Trip t : state.trips) {
                if (t.driverId == null && t.parentId.isEmpty() && !t.rejectedBy.contains(d.id)) requests.add(state.tripModel(t));
            }
        }
        data.add("TripRequestlist", requests);
        Trip ongoing = state.ongoingTrip(d);
        if (ongoing != null) data.add("OngoingTrip", state.tripModel(ongoing));
        data.add("heatMapData", heatMap());
        double today = 0;
        for (Trip t : state.trips) {
            if (d.id.equals(t.driverId) && t.status.equals("2") && t.completedDate.startsWith(State.now().substring(0, 10))) today += t.fare;
        }
        data.add("todayEarnings", State.object("vSymbol", "Bs", "dConversionRate", "1", "amount", State.money(today), "Balance", d.wallet));
        return Reply.ok("", data);
    }

    /** Going online needs a wallet at the minimum; below it the blocked answer carries the balance. */
    private Reply onlineStatus(Request r, Driver d) {
        boolean online = "1".equals(r.field("isOnline"));
        if (online && Double.parseDouble(d.wallet) < state.minimumWallet) {
            return Reply.ok("", State.object("dWalletBalance", d.wallet, "dConversionRate", "1", "vSymbol", "Bs"));
        }
        state.setOnline(d, online);
        return Reply.ok(online ? "You are online" : "You are offline", new JsonObject());
    }

    /** "1" takes an open request for this driver, "2" hides it from this driver. */
    private Reply requestStatus(Request r, Driver d) {
        Trip t = state.trip(r.field("nTripId"));
        if (t == null) return Reply.error(400, "Trip not found");
        if ("2".equals(r.field("nRequestStatus"))) {
            t.rejectedBy.add(d.id);
            return Reply.ok("Trip request rejected", new JsonObject());
        }
        synchronized (state) {
            if (t.driverId != null) return Reply.error(400, "Trip no longer available");
            t.driverId = d.id;
            t.status = "0";
            // A multi-dispatch trip's steps are the same driver's
            for (Trip step : state.trips) if (step.parentId.equals(t.id)) step.driverId = d.id;
        }
        return Reply.ok("Trip request accepted", new JsonObject());
    }

    /** The driver's own trip, or an error reply's message when it is not. */
    private Trip driversTrip(Request r, Driver d) {
        Trip t = state.trip(r.field("nTripId"));
        if (t == null || !d.id.equals(t.driverId)) throw new IllegalArgumentException("Trip not found");
        return t;
    }

    /** The trip named, or each step of the multi-dispatch trip named by nParentId. */
    private Reply deliveryDetails(Request r, Driver d) {
        JsonArray details = new JsonArray();
        if (!r.field("nTripId", "").isEmpty()) {
            details.add(state.deliveryDetail(driversTrip(r, d)));
        } else {
            for (Trip t : state.trips) {
                if (t.parentId.equals(r.field("nParentId")) && d.id.equals(t.driverId)) details.add(state.deliveryDetail(t));
            }
        }
        if (details.size() == 0) return Reply.error(400, "No delivery details found");
        return Reply.ok("", details);
    }

    /** Keeps each photo sent (vImagePath[i]) on the trip as the nType sent. */
    private Reply uploadTripImage(Request r, Driver d) {
        Trip t = driversTrip(r, d);
        for (int i = 0; r.files.containsKey("vImagePath[" + i + "]"); i++) {
            String url = state.storeFile("trip-" + t.id + "-" + r.field("nType") + "-" + t.images.size(), r.files.get("vImagePath[" + i + "]"));
            t.images.add(State.object("nType", r.field("nType"), "vImagePath", url));
        }
        return Reply.ok("Photo uploaded", new JsonObject());
    }

    private Reply onDestination(Request r, Driver d) {
        Trip t = driversTrip(r, d);
        t.onDestination = true;
        return Reply.ok("The rider knows you have arrived", state.tripModel(t));
    }

    /** "1" starts an accepted trip, "2" ends a started one at the position sent, "3" cancels either. */
    private Reply tripStatus(Request r, Driver d) {
        Trip t = driversTrip(r, d);
        String next = r.field("nTripStatus");
        boolean allowed = ("1".equals(next) && "0".equals(t.status)) || ("2".equals(next) && "1".equals(t.status))
                || ("3".equals(next) && ("0".equals(t.status) || "1".equals(t.status)));
        if (!allowed) return Reply.error(400, "This trip can not change to that state");
        t.status = next;
        // A step answers with its multi-dispatch trip, whose steps the trip screen shows
        Trip parent = t.parentId.isEmpty() ? t : state.trip(t.parentId);
        switch (next) {
            case "1":
                t.passengers = r.field("nPassengerNumber", "");
                t.startedAt = System.currentTimeMillis();
                if (parent != t && parent.startedAt == 0) { parent.status = "1"; parent.startedAt = t.startedAt; }
                return Reply.ok("Trip started", state.tripModel(parent));
            case "2":
                t.destinationLat = Double.valueOf(r.field("dDestinationLat"));
                t.destinationLng = Double.valueOf(r.field("dDestinationLng"));
                t.destinationAddress = r.field("vDestinationAddress");
                t.distanceKm = Double.parseDouble(r.field("dTotalDistance"));
                state.completeTrip(t, d);
                if (parent != t && state.trips.stream().noneMatch(step -> step.parentId.equals(parent.id) && !step.status.equals("2") && !step.status.equals("3"))) {
                    parent.status = "2";
                    parent.completedDate = t.completedDate;
                    for (Trip step : state.trips) if (step.parentId.equals(parent.id)) { parent.fare += step.fare; parent.distanceKm += step.distanceKm; }
                }
                return Reply.ok("Trip completed", state.tripModel(parent));
            default:
                t.cancelBy = "2";
                t.cancelReason = "0".equals(r.field("nCancelReasonId", "")) ? r.field("vCancelReason", "") : r.field("nCancelReasonId", "");
                return Reply.ok("Trip cancelled", state.tripModel(parent));
        }
    }

    /** A street passenger's trip, created by the driver and already started. */
    private Reply forwardDispatch(Request r, Driver d) {
        boolean hasDrop = r.fields.containsKey("dDestinationLat");
        Trip t = state.createTrip(r.field("vRiderName"), "", Double.parseDouble(r.field("dSourceLat")),
                Double.parseDouble(r.field("dSourceLng")), r.field("vSourceAddress"),
                hasDrop ? Double.valueOf(r.field("dDestinationLat")) : null,
                hasDrop ? Double.valueOf(r.field("dDestinationLng")) : null, r.field("vDestinationAddress", ""));
        t.driverId = d.id;
        t.status = "1";
        t.forwardDispatch = true;
        t.passengers = r.field("nPassengerNumber", "");
        t.type = "3";
        t.startedAt = System.currentTimeMillis();
        t.agreedFare = Double.parseDouble(r.field("dTotalAmount", "0"));
        return Reply.ok("Trip started", state.tripModel(t));
    }

    /** The pickup points of the trips booked. */
    private JsonArray heatMap() {
        JsonArray points = new JsonArray();
        for (Trip t : state.trips) {
            points.add(State.object("lat", String.valueOf(t.sourceLat), "lng", String.valueOf(t.sourceLng)));
        }
        return points;
    }
}
