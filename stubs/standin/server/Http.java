// Stand-in for the app's backend (and Google's web APIs, Pusher and S3): request parsing, replies
// and the JSON envelope shared by every route of the stand-in server.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    // Refusal codes of the driver API (the envelope's "code" when status is false).
    static final int OK = 200;
    static final int BAD_REQUEST = 400;
    static final int UNAUTHORIZED = 401;
    static final int NOT_FOUND = 404;
    static final int DUPLICATE = 409;
    static final int BOOKING_TAKEN = 39;
    static final int INVALID_OTP = 41;
    static final int BOOKING_NOT_FOUND = 42;
    static final int BOOKING_WRONG_STATE = 43;
    static final int BOOKING_UNAVAILABLE = 44;
    static final int ON_TRIP = 45;
    static final int DOCUMENTS_NOT_VERIFIED = 46;
    static final int NO_VERIFIED_VEHICLE = 47;
    static final int CITY_NOT_SERVED = 48;
    static final int LOW_BALANCE = 49;
    static final int NO_BANK_DETAIL = 50;
    static final int PAYMENT_PENDING = 51;

    private Http() {
    }

    /** A request refused with status false, a code and a message (and optionally data). */
    static final class Refusal extends RuntimeException {
        final int code;
        final JsonElement data;

        Refusal(int code, String message) {
            this(code, message, null);
        }

        Refusal(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** Basic auth missing or no longer matching a driver: HTTP 401. */
    static final class Unauthorized extends RuntimeException {
        Unauthorized(String message) {
            super(message);
        }
    }

    interface Route {
        Reply handle(Req req);
    }

    static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;
        String etag;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply ok(String message, Object data) {
            return envelope(200, true, OK, message, data);
        }

        static Reply refused(int code, String message, Object data) {
            return envelope(200, false, code, message, data);
        }

        static Reply unauthorized(String message) {
            return envelope(401, false, UNAUTHORIZED, message, null);
        }

        static Reply envelope(int httpStatus, boolean status, int code, String message, Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("code", code);
            o.addProperty("message", message);
            o.add("data", Json.value(data));
            return json(httpStatus, o);
        }

        static Reply json(int httpStatus, JsonElement json) {
            return new Reply(httpStatus, "application/json; charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int httpStatus, String contentType, String text) {
            return new Reply(httpStatus, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One HTTP request: method, path, headers, and the parameters of query and body merged. */
    static final class Req {
        final String method;
        final String path;
        final String[] segments;
        final Map<String, List<String>> headers;
        final byte[] body;
        final String contentType;
        final JsonObject params = new JsonObject();
        final State state;

        Req(HttpExchange ex, State state) throws IOException {
            this.state = state;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            body = readAll(ex.getRequestBody());
            contentType = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase();
            List<String> parts = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    parts.add(decode(s));
                }
            }
            segments = parts.toArray(new String[0]);
            parseForm(ex.getRequestURI().getRawQuery());
            if (body.length > 0 && !"PUT".equals(method)) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (contentType.contains("json")) {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                            params.add(en.getKey(), en.getValue());
                        }
                    }
                } else if (!contentType.startsWith("multipart/")) {
                    parseForm(text);
                }
            }
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The segment at index i of the path, or null. */
        String segment(int i) {
            return i < segments.length ? segments[i] : null;
        }

        /** The i-th path segment after a driver-API endpoint name (/admin/apis/driver/v2/name/...). */
        String arg(int i) {
            return segment(5 + i);
        }

        boolean has(String key) {
            JsonElement e = params.get(key);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        String str(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A trimmed, non-empty parameter, or a refusal naming it. */
        String required(String key) {
            String v = str(key);
            if (v == null || v.trim().isEmpty() || v.trim().equals("null")) {
                throw new Refusal(BAD_REQUEST, "Please enter " + key.replace('_', ' ') + ".");
            }
            return v.trim();
        }

        double dbl(String key, double def) {
            return Json.toDouble(str(key), def);
        }

        long lng(String key, long def) {
            return (long) Json.toDouble(str(key), def);
        }

        JsonElement json(String key) {
            return params.get(key);
        }

        /** "user:password" of a Basic Authorization header, split in two, or null. */
        String[] basicAuth() {
            String h = header("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) {
                return null;
            }
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int colon = decoded.indexOf(':');
            if (colon < 0) {
                return null;
            }
            return new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
        }

        /** The driver named by Basic auth; anything else is a lost session. */
        State.Driver driver() {
            String[] auth = basicAuth();
            State.Driver d = auth == null ? null : state.driverByLogin(auth[0], auth[1]);
            if (d == null) {
                throw new Unauthorized("Your session has expired. Please login again.");
            }
            return d;
        }

        /** The scheme://host:port the app used to reach this server. */
        String origin() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                put(key, value);
            }
            for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                e.setValue(Json.arraysFromIndexedObjects(e.getValue()));
            }
        }

        /** Stores one form field; "a[0][b]" style keys build nested values. */
        private void put(String key, String value) {
            JsonElement parsed = new JsonPrimitive(value);
            String t = value.trim();
            if ((t.startsWith("{") && t.endsWith("}")) || (t.startsWith("[") && t.endsWith("]"))) {
                try {
                    parsed = JsonParser.parseString(t);
                } catch (RuntimeException ignored) {
                    parsed = new JsonPrimitive(value);
                }
            }
            int br = key.indexOf('[');
            if (br <= 0 || !key.endsWith("]")) {
                params.add(key, parsed);
                return;
            }
            List<String> names = new ArrayList<>();
            names.add(key.substring(0, br));
            for (String part : key.substring(br + 1, key.length() - 1).split("\\]\\[", -1)) {
                names.add(part);
            }
            JsonObject node = params;
            for (int i = 0; i < names.size() - 1; i++) {
                JsonElement child = node.get(names.get(i));
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    node.add(names.get(i), child);
                }
                node = child.getAsJsonObject();
            }
            String last = names.get(names.size() - 1);
            node.add(last.isEmpty() ? String.valueOf(node.size()) : last, parsed);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Small JSON building helpers. */
    static final class Json {
        private Json() {
        }

        /** An object from alternating keys and values. */
        static JsonObject obj(Object... keysAndValues) {
            JsonObject o = new JsonObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                o.add((String) keysAndValues[i], value(keysAndValues[i + 1]));
            }
            return o;
        }

        static JsonArray arr(List<?> items) {
            JsonArray a = new JsonArray();
            for (Object item : items) {
                a.add(value(item));
            }
            return a;
        }

        static JsonElement value(Object v) {
            if (v == null) {
                return JsonNull.INSTANCE;
            }
            if (v instanceof JsonElement) {
                return (JsonElement) v;
            }
            if (v instanceof Number) {
                return new JsonPrimitive((Number) v);
            }
            if (v instanceof Boolean) {
                return new JsonPrimitive((Boolean) v);
            }
            if (v instanceof List) {
                return arr((List<?>) v);
            }
            return new JsonPrimitive(String.valueOf(v));
        }

        static double toDouble(String s, double def) {
            if (s == null) {
                return def;
            }
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        static double num(JsonObject o, String key, double def) {
            JsonElement e = o == null ? null : o.get(key);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
                return def;
            }
            return toDouble(e.getAsString(), def);
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }

        /** Objects keyed "0", "1", ... (from indexed form fields) become arrays, at every depth. */
        static JsonElement arraysFromIndexedObjects(JsonElement e) {
            if (e == null || !e.isJsonObject()) {
                return e;
            }
            JsonObject o = e.getAsJsonObject();
            boolean indexed = o.size() > 0;
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                en.setValue(arraysFromIndexedObjects(en.getValue()));
                indexed &= en.getKey().matches("\\d+");
            }
            if (!indexed) {
                return o;
            }
            JsonArray a = new JsonArray();
            for (int i = 0; i < o.size(); i++) {
                JsonElement item = o.get(String.valueOf(i));
                a.add(item == null ? JsonNull.INSTANCE : item);
            }
            return a;
        }

        /** A list parameter: a JSON array, or one object, or nothing. */
        static List<JsonObject> objects(JsonElement e) {
            List<JsonObject> list = new ArrayList<>();
            if (e == null || e.isJsonNull()) {
                return list;
            }
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            } else if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        list.add(item.getAsJsonObject());
                    }
                }
            }
            return list;
        }
    }
}
