/* Part of the backend stand-in: the map host's place search, reverse geocoding and routes, worked out from the coordinates given. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class MapApi {
    /** Places the search knows: name, lat, lng. */
    private static final Object[][] PLACES = {
            {"Plaza 24 de Septiembre, Santa Cruz", -17.7834, -63.1821},
            {"Equipetrol, Santa Cruz", -17.7650, -63.1970},
            {"Aeropuerto Viru Viru, Santa Cruz", -17.6448, -63.1354},
    };

    void register(Map<String, Function<Request, Reply>> calls) {
        calls.put("route", this::route);
        // Reverse geocoding here never looks anything up. It builds an address from the
        // coordinates themselves, so lat -17.7834 and lng -63.1821 give "Street at -17.7834,
        // -63.1821" as both address and formatted_address, where a real reverse geocoder returns
        // the street address at that spot.
        calls.put("search_reverse", r -> Reply.ok("", State.object("address", address(r),
                "formatted_address", address(r))));
        calls.put("search", this::search);
    }

    private static String address(Request r) {
        return String.format(Locale.ENGLISH, "Street at %.4f, %.4f", Double.parseDouble(r.field("lat")),
                Double.parseDouble(r.field("lng")));
    }

    /** A straight path from source to destination, its length by haversine, driven at 30 km/h. */
    private Reply route(Request r) {
        String[] from = r.field("source").split(",");
        String[] to = r.field("destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        double metres = haversine(lat1, lng1, lat2, lng2);
        int minutes = (int) Math.ceil(metres / 500.0);
        JsonObject path = new JsonObject();
        path.addProperty("distance", metres);
        path.addProperty("time", minutes * 60_000L);
        // The path carries only the two end points, so the app draws a single straight segment. A
        // road route from a real routing service would carry many points along the streets.
        path.addProperty("points", encode(lat1, lng1, 0, 0) + encode(lat2, lng2, lat1, lng1));
        path.addProperty("ETA_text", minutes + " min");
        path.addProperty("minutes", minutes);
        JsonArray bbox = new JsonArray();
        bbox.add(Math.min(lng1, lng2));
        bbox.add(Math.min(lat1, lat2));
        bbox.add(Math.max(lng1, lng2));
        bbox.add(Math.max(lat1, lat2));
        path.add("bbox", bbox);
        JsonArray paths = new JsonArray();
        paths.add(path);
        JsonObject data = new JsonObject();
        data.add("paths", paths);
        return Reply.ok("", data);
    }

    private Reply search(Request r) {
        JsonArray predictions = new JsonArray();
        String text = r.field("text").toLowerCase(Locale.ROOT);
        for (Object[] place : PLACES) {
            if (((String) place[0]).toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject p = new JsonObject();
                p.addProperty("description", (String) place[0]);
                p.addProperty("lat", (Double) place[1]);
                p.addProperty("lng", (Double) place[2]);
                predictions.add(p);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "200");
        body.add("predictions", predictions);
        return Reply.raw(body);
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One point of an encoded polyline, as a delta from the previous one. */
    private static String encode(double lat, double lng, double prevLat, double prevLng) {
        return encodeValue(Math.round(lat * 1e5) - Math.round(prevLat * 1e5))
                + encodeValue(Math.round(lng * 1e5) - Math.round(prevLng * 1e5));
    }

    private static String encodeValue(long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        StringBuilder out = new StringBuilder();
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
        return out.toString();
    }
}
