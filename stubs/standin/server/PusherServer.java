// Stand-in for Pusher Channels: the websocket protocol pusher-java-client 2.4.4 speaks
// (connection_established, subscribe with private-channel auth, client events relayed to the
// channel's other subscribers, ping/pong), plus publishing and reading events for tests.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PusherServer {

    /** An event a client sent on a channel, or one a test published. */
    public static final class Event {
        public final String channel;
        public final String event;
        public final String data;
        /** The sender's socket id; null when a test published it. */
        public final String socketId;

        Event(String channel, String event, String data, String socketId) {
            this.channel = channel;
            this.event = event;
            this.data = data;
            this.socketId = socketId;
        }
    }

    private static final class Client {
        final String socketId;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Client(String socketId) {
            this.socketId = socketId;
        }
    }

    private final State state;
    private final Ws ws;
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Random random = new Random();

    PusherServer(State state) {
        this.state = state;
        this.ws = new Ws(new InetSocketAddress("127.0.0.1", 0));
    }

    void start() throws InterruptedException {
        ws.setReuseAddr(true);
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS) || ws.startError != null) {
            throw new IllegalStateException("Pusher stand-in did not start", ws.startError);
        }
    }

    int port() {
        return ws.getPort();
    }

    void stop() throws InterruptedException {
        ws.stop(1000);
    }


    /** Every event clients sent on the channel, oldest first. */
    public List<Event> received(String channel) {
        List<Event> list = new ArrayList<>();
        synchronized (events) {
            for (Event e : events) {
                if (e.channel.equals(channel)) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    public int subscribers(String channel) {
        int n = 0;
        for (Client c : clients.values()) {
            if (c.channels.contains(channel)) {
                n++;
            }
        }
        return n;
    }

    /** Hex HMAC-SHA256 of text, the signature part of a private-channel auth. */
    static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void onMessage(WebSocket conn, String text) {
        Client client = clients.get(conn);
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            error(conn, 4200, "Invalid message");
            return;
        }
        String event = Http.Json.str(message, "event");
        if (client == null || event == null) {
            return;
        }
        JsonObject data = dataObject(message.get("data"));
        if ("pusher:ping".equals(event)) {
            send(conn, Http.Json.obj("event", "pusher:pong", "data", "{}"));
        } else if ("pusher:subscribe".equals(event)) {
            subscribe(conn, client, Http.Json.str(data, "channel"), Http.Json.str(data, "auth"));
        } else if ("pusher:unsubscribe".equals(event)) {
            client.channels.remove(Http.Json.str(data, "channel"));
        } else if (event.startsWith("client-")) {
            String channel = Http.Json.str(message, "channel");
            // This stub accepts client events only on subscribed private- channels and refuses
            // them with error 4301 on presence- channels, whereas Pusher Channels also accepts
            // client events on presence- channels.
            if (channel == null || !client.channels.contains(channel) || !channel.startsWith("private-")) {
                error(conn, 4301, "Client events need a subscribed private channel");
                return;
            }
            JsonElement raw = message.get("data");
            String payload = raw == null || raw.isJsonNull() ? "" : (raw.isJsonPrimitive() ? raw.getAsString() : raw.toString());
            synchronized (events) {
                events.add(new Event(channel, event, payload, client.socketId));
            }
            for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
                if (e.getKey() != conn && e.getValue().channels.contains(channel)) {
                    send(e.getKey(), Http.Json.obj("event", event, "channel", channel, "data", payload));
                }
            }
        }
    }

    private void subscribe(WebSocket conn, Client client, String channel, String auth) {
        if (channel == null || channel.isEmpty()) {
            error(conn, 4000, "Missing channel");
            return;
        }
        if (channel.startsWith("private-") || channel.startsWith("presence-")) {
            // For presence- channels this stub signs only socket_id:channel and ignores any
            // channel_data. Pusher signs socket_id:channel:channel_data for presence channels, so
            // a real presence auth string will not match here.
            String expected = state.pusherKey + ":" + sign(state.pusherSecret, client.socketId + ":" + channel);
            if (!expected.equals(auth)) {
                error(conn, 4009, "Invalid signature: expected HMAC SHA256 hex digest of " + client.socketId + ":" + channel);
                return;
            }
        }
        client.channels.add(channel);
        // Presence channels get the same empty "{}" data here. Pusher sends the channel's member
        // list with subscription_succeeded on a presence channel.
        send(conn, Http.Json.obj("event", "pusher_internal:subscription_succeeded", "channel", channel, "data", "{}"));
    }

    /** The data of a protocol message: a JSON object, or a string holding one. */
    private static JsonObject dataObject(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return new JsonObject();
        }
        if (data.isJsonObject()) {
            return data.getAsJsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(data.getAsString());
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private void error(WebSocket conn, int code, String text) {
        send(conn, Http.Json.obj("event", "pusher:error", "data", Http.Json.obj("code", code, "message", text)));
    }

    private static void send(WebSocket conn, JsonObject message) {
        if (conn.isOpen()) {
            conn.send(Http.GSON.toJson(message));
        }
    }

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        Ws(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            int q = path.indexOf('?');
            path = q < 0 ? path : path.substring(0, q);
            if (!path.equals("/app/" + state.pusherKey)) {
                error(conn, 4001, "App key " + path.replaceFirst("^/app/", "") + " not in this cluster");
                conn.close(4001, "Unknown app key");
                return;
            }
            String socketId = (100000 + random.nextInt(900000)) + "." + (1000000 + random.nextInt(9000000));
            clients.put(conn, new Client(socketId));
            send(conn, Http.Json.obj("event", "pusher:connection_established",
                    "data", Http.GSON.toJson(Http.Json.obj("socket_id", socketId, "activity_timeout", 120))));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            clients.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            PusherServer.this.onMessage(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
