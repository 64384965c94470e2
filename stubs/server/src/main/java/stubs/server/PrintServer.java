/*
 * Stand-in for the print-management server (a host that can't be had): one loopback HTTP server
 * that serves the popup API and the CoCaD API from in-memory state loaded from a data file.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The print-management server stand-in. Start it with {@link #start(Path, int)} (tests) or
 * {@code main([dataFile] [port])}; it binds 127.0.0.1 only.
 * <ul>
 * <li>Popup API: {@code /pserver/rs/popup/<op>} and the long-poll feed {@code /pserver/popupfeed/notif}.</li>
 * <li>CoCaD API: {@code /pserver/rs/cocad/<service>/...} and the logos under {@code /pserver/medias/<prod>/<name>}.</li>
 * </ul>
 * Admin calls, for tests and by hand (JSON in, JSON out):
 * <ul>
 * <li>{@code POST /admin/job} {user, title, pages_nb, pages_col, format, duplex, nb_copy, printer, target_printer}:
 * adds a pending job for the user and announces it (add_full) to the popup clients of that user
 * (registered under it as station user, or logged in as it); answers {ret_code, jobid, price}.</li>
 * <li>{@code POST /admin/user} {login, password, display_name, card, pin, print_code, credit, limited,
 * acc_active, rights:{print_bw:true,..}, ...} (as in the data file): adds a user; 409 when the login is taken.</li>
 * <li>{@code GET /admin/user/<login>}: the user's credit, pending jobs (with prices), history of released,
 * deleted and copied work, and scan uploads.</li>
 * <li>{@code GET /admin/upload/<index>}: the bytes of a scan upload.</li>
 * <li>{@code POST /admin/message} {user (optional: all popup clients when left out), msg_type
 * info|warning|alert|refresh, msg, reproURL}: a server message event for popup clients; answers {ret_code, popups}.</li>
 * <li>{@code POST /admin/params} {srv_params:{..}, popup_params:{..}, device:serial, props:{..}}: changes
 * parameters; server and device parameters get a new version stamp, which the status call then reports.</li>
 * <li>{@code GET /admin/device/<serial>}: a device's token, parameters, startups, statuses and logs.</li>
 * </ul>
 */
public final class PrintServer {

    /** One HTTP request, as the APIs read it. */
    static final class Call {
        final String method;
        final List<String> path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        String contentType = "application/json";

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            String q = ex.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        JSONObject json() {
            return Json.object(new String(body, StandardCharsets.UTF_8));
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        /** The part of the list that the query's offset and limit ask for (no limit, or 0: to the end). */
        <T> List<T> page(List<T> all) {
            int offset = (int) Math.min(all.size(), Json.num(query.get("offset"), 0));
            int limit = (int) Json.num(query.get("limit"), 0);
            return all.subList(offset, limit > 0 ? Math.min(all.size(), offset + limit) : all.size());
        }

        /** Whether the list goes on after the page that the query asks for. */
        boolean hasMore(List<?> all, List<?> page) {
            return Json.num(query.get("offset"), 0) + page.size() < all.size();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerState state;
    private final PopupApi popup;
    private final CocadApi cocad;
    private boolean verbose;

    private PrintServer(ServerState state, int port) throws IOException {
        this.state = state;
        this.popup = new PopupApi(state);
        this.cocad = new CocadApi(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "print-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; a null data file loads the built-in default data, port 0 takes a free port. */
    public static PrintServer start(Path dataFile, int port) throws IOException {
        return new PrintServer(ServerState.load(dataFile), port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        popup.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: [dataFile] [port]; an empty or missing data file argument uses the built-in data, the port defaults to 7180. */
    public static void main(String[] args) throws IOException {
        Path data = args.length > 0 && !args[0].isEmpty() ? Path.of(args[0]) : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 7180;
        PrintServer server = start(data, port);
        server.verbose = true;
        System.out.println("Print server stand-in listening on http://127.0.0.1:" + server.getPort()
            + " (data: " + (data == null ? "built-in default" : data) + ")");
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Call c = new Call(ex);
            if (verbose) {
                System.out.println(c.method + " " + ex.getRequestURI() + (c.body.length > 0 && c.body.length < 2000
                    ? " " + new String(c.body, StandardCharsets.UTF_8) : ""));
            }
            Object answer;
            try {
                answer = route(c);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Map.of("ret_code", "500");
            }
            byte[] out = answer instanceof byte[] ? (byte[]) answer
                : answer == null ? new byte[0] : Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", c.contentType);
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }
    }

    private Object route(Call c) throws IOException {
        String first = c.seg(0), second = c.seg(1), third = c.seg(2);
        if ("pserver".equals(first) && "rs".equals(second) && "popup".equals(third)) {
            return popup.handle(c, c.seg(3));
        }
        if ("pserver".equals(first) && "popupfeed".equals(second) && "notif".equals(third)) {
            return popup.notif(c);
        }
        if ("pserver".equals(first) && "rs".equals(second) && "cocad".equals(third)) {
            return cocad.handle(c, c.path.subList(3, c.path.size()));
        }
        if ("pserver".equals(first) && "medias".equals(second) && c.path.size() == 4) {
            return cocad.media(c, c.seg(3));
        }
        if ("admin".equals(first)) {
            synchronized (state) {
                return admin(c, second, third);
            }
        }
        return null;
    }

    private Object admin(Call c, String what, String arg) {
        JSONObject in = c.json();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ret_code", 200);
        if ("job".equals(what) && "POST".equals(c.method)) {
            if (!state.users.containsKey(in.optString("user"))) {
                out.put("ret_code", 404);
                return out;
            }
            ServerState.Job j = state.addJob(in);
            popup.announce();
            out.put("jobid", j.id);
            out.put("price", state.jobPrice(j));
        } else if ("user".equals(what) && "POST".equals(c.method)) {
            if (in.optString("login").isEmpty() || state.users.containsKey(in.optString("login"))) {
                out.put("ret_code", 409);
                return out;
            }
            state.addUser(in);
            popup.announce();
            out.put("ret_code", 201);
        } else if ("user".equals(what) && state.users.containsKey(arg)) {
            out.putAll(state.userState(state.users.get(arg)));
        } else if ("upload".equals(what) && Json.num(arg, -1) >= 0 && Json.num(arg, -1) < state.uploads.size()) {
            c.contentType = "application/octet-stream";
            return state.uploads.get((int) Json.num(arg, -1)).bytes;
        } else if ("message".equals(what) && "POST".equals(c.method)) {
            out.put("popups", popup.message(Json.str(in, "user"), in.optString("msg_type", "info"),
                in.optString("msg", ""), in.optString("reproURL", "")));
        } else if ("params".equals(what) && "POST".equals(c.method)) {
            state.putParams(in.optJSONObject("srv_params", new JSONObject()), in.optJSONObject("popup_params", new JSONObject()));
            if (in.optJSONObject("srv_params") != null) {
                state.srvParams.put("srv_params_vs", Long.toString(Json.num(state.srvParams.get("srv_params_vs"), 0) + 1));
            }
            ServerState.Device d = state.devices.get(in.optString("device"));
            JSONObject props = in.optJSONObject("props");
            if (d != null && props != null) {
                props.keySet().forEach(k -> d.props.put(k, props.get(k).toString()));
                d.devParamsVs = Long.toString(Json.num(d.devParamsVs, 0) + 1);
            }
        } else if ("device".equals(what) && state.devices.containsKey(arg)) {
            ServerState.Device d = state.devices.get(arg);
            out.put("serial", d.serial);
            out.put("prod", d.prod);
            out.put("token", d.token);
            out.put("attached", d.attached);
            out.put("dev_params_vs", d.devParamsVs);
            out.put("props", d.props);
            out.put("startups", d.startups);
            out.put("statuses", d.statuses);
            out.put("logs", d.logs);
        } else {
            out.put("ret_code", 404);
            out.put("usage", Arrays.asList("POST /admin/job", "POST /admin/user", "GET /admin/user/<login>", "GET /admin/upload/<index>",
                "POST /admin/message", "POST /admin/params", "GET /admin/device/<serial>"));
        }
        return out;
    }
}
