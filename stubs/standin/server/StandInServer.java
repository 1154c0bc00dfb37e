// Stand-in for the app's backend, Google's web APIs, Pusher and S3, all on one loopback port:
// the driver API under /admin/apis/driver/v2/, Google under /maps/api/, the Pusher websocket under
// /app/{key}, and any other path as an object store (PUT stores the body, GET returns it).
package standin.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.server.Http.Refusal;
import standin.server.Http.Reply;
import standin.server.Http.Req;
import standin.server.Http.Route;
import standin.server.Http.Unauthorized;

public final class StandInServer {

    private static final String DRIVER_API = "/admin/apis/driver/v2/";
    private static final String GOOGLE_API = "/maps/api/";

    private final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final GoogleApi google = new GoogleApi(state);
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }
    });
    private HttpServer http;
    private PusherServer pusher;
    private ServerSocket front;
    private volatile boolean running;

    private StandInServer() {
        new AccountApi(state).register(routes);
        new ProfileApi(state).register(routes);
        new BookingApi(state).register(routes);
        new WalletApi(state).register(routes);
    }

    /** Starts on a free loopback port. */
    public static StandInServer start() {
        return start(0);
    }

    /** Starts on the given loopback port (0 picks a free one). */
    public static StandInServer start(int port) {
        StandInServer server = new StandInServer();
        try {
            server.open(port);
        } catch (IOException | InterruptedException e) {
            server.stop();
            throw new IllegalStateException("The stand-in server did not start", e);
        }
        return server;
    }

    /** e.g. http://127.0.0.1:43125, the value for the driver.server.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public State state() {
        return state;
    }

    public PusherServer pusher() {
        return pusher;
    }

    public void stop() {
        running = false;
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
        }
        if (http != null) {
            http.stop(0);
        }
        try {
            if (pusher != null) {
                pusher.stop();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    /** Port from args[0] (or a free one); prints the base URL and keeps serving. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void open(int port) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 64);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        pusher = new PusherServer(state);
        pusher.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port));
        running = true;
        pool.execute(this::acceptLoop);
    }

    /** The public port hands each connection to the websocket server or the HTTP server. */
    private void acceptLoop() {
        while (running) {
            try {
                final Socket client = front.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        splice(client);
                    }
                });
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void splice(Socket client) {
        try (Socket c = client) {
            c.setTcpNoDelay(true);
            InputStream in = c.getInputStream();
            byte[] head = new byte[65536];
            int n = 0;
            while (n < head.length && !headerComplete(head, n)) {
                int r = in.read(head, n, head.length - n);
                if (r < 0) {
                    return;
                }
                n += r;
            }
            String text = new String(head, 0, n, StandardCharsets.ISO_8859_1).toLowerCase(Locale.US);
            boolean websocket = text.contains("\nupgrade: websocket") || text.contains("\nupgrade:websocket");
            try (Socket backend = new Socket("127.0.0.1", websocket ? pusher.port() : http.getAddress().getPort())) {
                backend.setTcpNoDelay(true);
                backend.getOutputStream().write(head, 0, n);
                backend.getOutputStream().flush();
                final InputStream fromBackend = backend.getInputStream();
                final OutputStream toClient = c.getOutputStream();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        pipe(fromBackend, toClient, c);
                    }
                });
                pipe(in, backend.getOutputStream(), backend);
            }
        } catch (IOException ignored) {
        }
    }

    private static boolean headerComplete(byte[] b, int n) {
        for (int i = 3; i < n; i++) {
            if (b[i - 3] == '\r' && b[i - 2] == '\n' && b[i - 1] == '\r' && b[i] == '\n') {
                return true;
            }
        }
        return false;
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeWhenDone) {
        byte[] buf = new byte[16384];
        try {
            int r;
            while ((r = in.read(buf)) >= 0) {
                out.write(buf, 0, r);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                closeWhenDone.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, state);
            reply = answer(req);
        } catch (Refusal r) {
            reply = Reply.refused(r.code, r.getMessage(), r.data);
        } catch (Unauthorized u) {
            reply = Reply.unauthorized(u.getMessage());
        } catch (JsonParseException e) {
            reply = Reply.envelope(400, false, Http.BAD_REQUEST, "Invalid JSON: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = Reply.envelope(500, false, 500, "Server error: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.etag != null) {
            ex.getResponseHeaders().set("ETag", "\"" + reply.etag + "\"");
        }
        boolean noBody = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.httpStatus, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply answer(Req req) {
        if (req.path.startsWith(DRIVER_API)) {
            Route route = routes.get(req.segment(4));
            if (route != null) {
                synchronized (state) {
                    return route.handle(req);
                }
            }
        } else if (req.path.startsWith(GOOGLE_API)) {
            synchronized (state) {
                return google.handle(req.path.substring(GOOGLE_API.length()), req);
            }
        }
        return objectStore(req);
    }

    /** S3 stand-in: a PUT stores the body under its path, a GET returns it. */
    private Reply objectStore(Req req) {
        // Only PUT, GET and HEAD are served here, so a DELETE falls through to the 404 below,
        // unlike S3, which removes the object and answers 204. A Content-MD5 header on a PUT is
        // never checked, unlike S3, which refuses a body whose digest does not match.
        if ("PUT".equals(req.method)) {
            String type = req.header("Content-Type") == null ? "application/octet-stream" : req.header("Content-Type");
            synchronized (state) {
                state.objects.put(req.path, new State.StoredObject(type, req.body));
            }
            Reply r = new Reply(200, "text/plain", new byte[0]);
            r.etag = md5(req.body);
            return r;
        }
        // A Range header is ignored, so the whole object always comes back with status 200, unlike
        // S3, which answers 206 with only the requested bytes.
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            State.StoredObject o;
            synchronized (state) {
                o = state.objects.get(req.path);
            }
            if (o != null) {
                Reply r = new Reply(200, o.contentType, o.bytes);
                r.etag = md5(o.bytes);
                return r;
            }
        }
        return Reply.envelope(404, false, Http.NOT_FOUND, "Not found: " + req.method + " " + req.path, null);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
