// Stand-in for Google's web APIs (Geocoding, Place Details, Place Autocomplete, Distance Matrix,
// Directions) under /maps/api/, answered from the stand-in server's place table: distances are
// great-circle at the state's set speed, routes are straight lines.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.server.Http.Reply;
import standin.server.Http.Req;

/**
 * handle routes the path after /maps/api/ to one method per service. Each method reads the shared
 * State's places, cities and speed and answers in Google's status envelope. Origins, destinations
 * and waypoints accept only lat,lng or place_id:ID, while the public services also take free-text
 * addresses.
 */
final class GoogleApi {

    private final State s;

    GoogleApi(State s) {
        this.s = s;
    }

    /** Path after /maps/api/, e.g. "geocode/json" or "place/details/json". */
    Reply handle(String api, Req req) {
        switch (api) {
            case "geocode/json":
                return geocode(req);
            case "place/details/json":
                return details(req);
            case "place/autocomplete/json":
                return autocomplete(req);
            case "distancematrix/json":
                return distanceMatrix(req);
            case "directions/json":
                return directions(req);
            default:
                return Reply.json(404, status("NOT_FOUND", "Unknown API " + api));
        }
    }

    private Reply geocode(Req req) {
        JsonArray results = new JsonArray();
        if (req.has("latlng")) {
            double[] p = point(req.str("latlng"));
            if (p == null) {
                return Reply.json(200, status("INVALID_REQUEST", "Invalid latlng"));
            }
            // Reverse geocoding gives at most one result, the nearest place however far away it
            // is, while Google usually returns several results at different levels of detail.
            State.Place place = s.nearestPlace(p[0], p[1]);
            if (place != null) {
                results.add(placeJson(place, false));
            }
        } else if (req.has("address")) {
            for (State.Place place : matching(req.str("address"))) {
                results.add(placeJson(place, false));
            }
        } else {
            return Reply.json(200, status("INVALID_REQUEST", "Missing latlng or address"));
        }
        JsonObject o = status(results.size() == 0 ? "ZERO_RESULTS" : "OK", null);
        o.add("results", results);
        return Reply.json(200, o);
    }

    private Reply details(Req req) {
        String id = req.has("placeid") ? req.str("placeid") : req.str("place_id");
        if (id == null) {
            return Reply.json(200, status("INVALID_REQUEST", "Missing placeid"));
        }
        State.Place place = s.places.get(id);
        if (place == null) {
            return Reply.json(200, status("NOT_FOUND", "No place " + id));
        }
        JsonObject o = status("OK", null);
        o.add("result", placeJson(place, true));
        o.add("html_attributions", new JsonArray());
        return Reply.json(200, o);
    }

    private Reply autocomplete(Req req) {
        String input = req.str("input");
        if (input == null || input.trim().isEmpty()) {
            return Reply.json(200, status("INVALID_REQUEST", "Missing input"));
        }
        List<State.Place> found = matching(input);
        String components = req.str("components");
        // Only a single country: filter is understood here. Google accepts up to five joined by |,
        // and such a list here matches no place's country code, so every prediction is removed.
        if (components != null && components.startsWith("country:")) {
            String country = components.substring(8).toUpperCase(Locale.US);
            for (int i = found.size() - 1; i >= 0; i--) {
                if (!found.get(i).country_code.equalsIgnoreCase(country)) {
                    found.remove(i);
                }
            }
        }
        // Here location and origin both strictly sort the predictions by distance, and either one
        // adds distance_meters. Google only biases results by location and returns distance_meters
        // only when origin is set.
        final double[] near = point(req.has("location") ? req.str("location") : req.str("origin"));
        if (near != null) {
            Collections.sort(found, new Comparator<State.Place>() {
                @Override
                public int compare(State.Place a, State.Place b) {
                    return Double.compare(Geo.km(near[0], near[1], a.latitude, a.longitude), Geo.km(near[0], near[1], b.latitude, b.longitude));
                }
            });
        }
        JsonArray predictions = new JsonArray();
        String first = input.trim().split("\\s+")[0].toLowerCase(Locale.US);
        for (State.Place p : found) {
            String description = p.name + ", " + p.secondaryText();
            int at = description.toLowerCase(Locale.US).indexOf(first);
            JsonArray matched = new JsonArray();
            if (at >= 0) {
                matched.add(Http.Json.obj("offset", at, "length", first.length()));
            }
            JsonObject prediction = Http.Json.obj(
                    "description", description,
                    "place_id", p.place_id,
                    "reference", p.place_id,
                    "matched_substrings", matched,
                    "structured_formatting", Http.Json.obj("main_text", p.name, "secondary_text", p.secondaryText()),
                    "types", typesOf("establishment", "point_of_interest"));
            if (near != null) {
                prediction.addProperty("distance_meters", Math.round(Geo.km(near[0], near[1], p.latitude, p.longitude) * 1000));
            }
            predictions.add(prediction);
        }
        JsonObject o = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK", null);
        o.add("predictions", predictions);
        return Reply.json(200, o);
    }

    private Reply distanceMatrix(Req req) {
        List<double[]> origins = points(req.str("origins"));
        List<double[]> destinations = points(req.str("destinations"));
        if (origins == null || destinations == null || origins.isEmpty() || destinations.isEmpty()) {
            return Reply.json(200, status("INVALID_REQUEST", "origins and destinations must be lat,lng lists"));
        }
        JsonArray rows = new JsonArray();
        for (double[] o : origins) {
            JsonArray elements = new JsonArray();
            for (double[] d : destinations) {
                long metres = Math.round(Geo.km(o[0], o[1], d[0], d[1]) * 1000);
                long seconds = seconds(metres);
                elements.add(Http.Json.obj(
                        "distance", Http.Json.obj("text", Geo.distanceText(metres), "value", metres),
                        "duration", Http.Json.obj("text", Geo.durationText(seconds), "value", seconds),
                        "status", "OK"));
            }
            rows.add(Http.Json.obj("elements", elements));
        }
        JsonObject o = status("OK", null);
        o.add("origin_addresses", addresses(origins));
        o.add("destination_addresses", addresses(destinations));
        o.add("rows", rows);
        return Reply.json(200, o);
    }

    private Reply directions(Req req) {
        double[] from = place(req.str("origin"));
        double[] to = place(req.str("destination"));
        if (from == null || to == null) {
            return Reply.json(200, status("INVALID_REQUEST", "origin and destination must be lat,lng or place_id:ID"));
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(from);
        String waypoints = req.str("waypoints");
        if (waypoints != null) {
            for (String w : waypoints.split("\\|")) {
                // Each via: waypoint still ends a leg here, while Google makes no separate leg for
                // one. Stops keep their given order even with optimize:true, and waypoint_order
                // stays empty. A waypoint that resolves to nothing is dropped, where Google
                // answers NOT_FOUND.
                double[] p = place(w.replace("via:", "").replace("optimize:true", "").trim());
                if (p != null) {
                    stops.add(p);
                }
            }
        }
        stops.add(to);
        JsonArray legs = new JsonArray();
        List<double[]> all = new ArrayList<>();
        long totalMetres = 0;
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1);
            double[] b = stops.get(i);
            List<double[]> line = Geo.line(a[0], a[1], b[0], b[1], 0.1);
            if (!all.isEmpty()) {
                line.remove(0);
            }
            all.addAll(line);
            long metres = Math.round(Geo.km(a[0], a[1], b[0], b[1]) * 1000);
            totalMetres += metres;
            JsonObject distance = Http.Json.obj("text", Geo.distanceText(metres), "value", metres);
            JsonObject duration = Http.Json.obj("text", Geo.durationText(seconds(metres)), "value", seconds(metres));
            // Each leg holds exactly one step covering the whole straight line, with no
            // turn-by-turn instructions.
            JsonObject step = Http.Json.obj("distance", distance, "duration", duration,
                    "start_location", latLng(a), "end_location", latLng(b),
                    "polyline", Http.Json.obj("points", Geo.encodePolyline(Geo.line(a[0], a[1], b[0], b[1], 0.1))),
                    "html_instructions", "Head to " + address(b), "travel_mode", "DRIVING");
            JsonArray steps = new JsonArray();
            steps.add(step);
            legs.add(Http.Json.obj("distance", distance, "duration", duration,
                    "start_address", address(a), "end_address", address(b),
                    "start_location", latLng(a), "end_location", latLng(b), "steps", steps));
        }
        double minLat = Math.min(from[0], to[0]), maxLat = Math.max(from[0], to[0]);
        double minLng = Math.min(from[1], to[1]), maxLng = Math.max(from[1], to[1]);
        for (double[] p : stops) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        JsonObject route = Http.Json.obj(
                "bounds", Http.Json.obj("northeast", latLng(new double[]{maxLat, maxLng}), "southwest", latLng(new double[]{minLat, minLng})),
                "legs", legs,
                "overview_polyline", Http.Json.obj("points", Geo.encodePolyline(all)),
                "summary", "Straight line, " + Geo.distanceText(totalMetres),
                "warnings", new JsonArray(),
                "waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject o = status("OK", null);
        o.add("routes", routes);
        return Reply.json(200, o);
    }

    private long seconds(long metres) {
        return Math.round(metres / 1000.0 / s.speedKmh * 3600);
    }

    /** Places whose name or address holds every word of the text. */
    private List<State.Place> matching(String text) {
        List<State.Place> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.US).split("[\\s,]+");
        for (State.Place p : s.places.values()) {
            String hay = (p.formattedAddress() + " " + p.place_id).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= w.isEmpty() || hay.contains(w);
            }
            if (all) {
                found.add(p);
            }
        }
        return found;
    }

    private JsonObject placeJson(State.Place p, boolean details) {
        JsonArray components = new JsonArray();
        components.add(component(p.name, p.name, "premise"));
        components.add(component(p.street, p.street, "route"));
        components.add(component(p.area, p.area, "sublocality_level_1", "sublocality", "political"));
        components.add(component(p.city, p.city, "locality", "political"));
        components.add(component(p.state, p.state_code, "administrative_area_level_1", "political"));
        components.add(component(p.country, p.country_code, "country", "political"));
        components.add(component(p.postal_code, p.postal_code, "postal_code"));
        double d = 0.0015;
        JsonObject o = Http.Json.obj(
                "address_components", components,
                "formatted_address", p.formattedAddress(),
                "geometry", Http.Json.obj(
                        "location", latLng(new double[]{p.latitude, p.longitude}),
                        "location_type", "ROOFTOP",
                        "viewport", Http.Json.obj("northeast", latLng(new double[]{p.latitude + d, p.longitude + d}),
                                "southwest", latLng(new double[]{p.latitude - d, p.longitude - d}))),
                "place_id", p.place_id,
                "types", typesOf("establishment", "point_of_interest"));
        if (details) {
            o.addProperty("name", p.name);
            o.addProperty("vicinity", p.street + ", " + p.area + ", " + p.city);
            // utc_offset is the stored value of the nearest city by straight-line distance, and 0
            // when the state holds no cities.
            o.addProperty("utc_offset", utcOffset(p.latitude, p.longitude));
        }
        return o;
    }

    private long utcOffset(double lat, double lng) {
        State.City best = null;
        for (State.City c : s.cities.values()) {
            if (best == null || Geo.km(lat, lng, c.latitude, c.longitude) < Geo.km(lat, lng, best.latitude, best.longitude)) {
                best = c;
            }
        }
        return best == null ? 0 : best.utc_offset;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        return Http.Json.obj("long_name", longName, "short_name", shortName, "types", typesOf(types));
    }

    private static JsonArray typesOf(String... types) {
        JsonArray a = new JsonArray();
        for (String t : types) {
            a.add(t);
        }
        return a;
    }

    private JsonArray addresses(List<double[]> points) {
        JsonArray a = new JsonArray();
        for (double[] p : points) {
            a.add(address(p));
        }
        return a;
    }

    private String address(double[] p) {
        State.Place place = s.nearestPlace(p[0], p[1]);
        return place == null ? p[0] + "," + p[1] : place.formattedAddress();
    }

    private static JsonObject latLng(double[] p) {
        return Http.Json.obj("lat", p[0], "lng", p[1]);
    }

    /** "lat,lng" or "place_id:ID". */
    private double[] place(String text) {
        if (text != null && text.startsWith("place_id:")) {
            State.Place p = s.places.get(text.substring(9));
            return p == null ? null : new double[]{p.latitude, p.longitude};
        }
        return point(text);
    }

    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        double lat = Http.Json.toDouble(parts[0], Double.NaN);
        double lng = Http.Json.toDouble(parts[1], Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return null;
        }
        return new double[]{lat, lng};
    }

    private List<double[]> points(String text) {
        if (text == null) {
            return null;
        }
        List<double[]> list = new ArrayList<>();
        for (String part : text.split("\\|")) {
            double[] p = place(part.trim());
            if (p == null) {
                return null;
            }
            list.add(p);
        }
        return list;
    }

    private static JsonObject status(String status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (error != null) {
            o.addProperty("error_message", error);
        }
        return o;
    }
}
