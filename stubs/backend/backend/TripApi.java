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
                if (t.driverId == null && !t.rejectedBy.contains(d.id)) requests.add(state.tripModel(t));
            }
        }
        data.add("TripRequestlist", requests);
        Trip ongoing = state.ongoingTrip(d);
        if (ongoing != null) data.add("OngoingTrip", state.tripModel(ongoing));
        data.add("heatMapData", heatMap());
        data.add("todayEarnings", State.object("vSymbol", "Bs", "dConversionRate", "1", "amount", "0.00", "Balance", d.wallet));
        return Reply.ok("", data);
    }

    /** Going online needs a wallet at the minimum; below it the blocked answer carries the balance. */
    private Reply onlineStatus(Request r, Driver d) {
        boolean online = "1".equals(r.field("isOnline"));
        if (online && Double.parseDouble(d.wallet) < state.minimumWallet) {
            return Reply.ok("", State.object("dWalletBalance", d.wallet, "dConversionRate", "1", "vSymbol", "Bs"));
        }
        d.online = online;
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
        }
        return Reply.ok("Trip request accepted", new JsonObject());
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
