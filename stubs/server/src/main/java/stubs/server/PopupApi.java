/*
 * Stand-in for the print-management server (a host that can't be had): the popup API that the
 * desktop popup client calls (Jersey 1.x, JAXB beans in "mapped" JSON).
 */
package stubs.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Popup clients register, get a token, long-poll the feed and fetch their events: a job of their
 * user to confirm (add_full), a job gone (cancel) or a server message. Answers are always HTTP 200
 * with the outcome in ret_code; numbers and booleans go as JSON numbers and booleans, as the
 * client's bean fields are typed.
 */
final class PopupApi {

    private static final class Client {
        String token, suser, hostname, guser;
        final Deque<Map<String, Object>> events = new ArrayDeque<>();

        boolean serves(String login) {
            return login.equals(suser) || login.equals(guser);
        }
    }

    private final ServerState state;
    private final Map<String, Client> clients = new LinkedHashMap<>();
    /** The client whose own request removes jobs: it is not told of their removal. */
    private Client acting;
    private boolean stopped;

    PopupApi(ServerState state) {
        this.state = state;
        state.onJobRemoved = this::removed;
    }

    void stop() {
        synchronized (state) {
            stopped = true;
            state.notifyAll();
        }
    }

    private static Map<String, Object> ret(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret_code", code);
        return m;
    }

    /** The long-poll feed: waits for an event of this client, then answers 303 (events waiting), 200 (none) or 404 (unknown token). */
    Object notif(PrintServer.Call c) {
        synchronized (state) {
            Client cl = clients.get(c.query.get("token"));
            long end = System.currentTimeMillis() + state.notifHold * 1000L;
            while (cl != null && cl.events.isEmpty() && !stopped && clients.get(cl.token) == cl
                && System.currentTimeMillis() < end) {
                try {
                    state.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            Map<String, Object> m = ret(cl == null || clients.get(cl.token) != cl ? 404 : cl.events.isEmpty() ? 200 : 303);
            m.put("timeout", state.notifTimeout);
            return m;
        }
    }

    Object handle(PrintServer.Call c, String op) {
        synchronized (state) {
            JSONObject in = c.json();
            if ("register".equals(op)) {
                return register(in);
            }
            Client cl = clients.get(c.query.get("token"));
            if (cl == null) {
                return ret(404);
            }
            switch (op == null ? "" : op) {
                case "params":
                    return params();
                case "events":
                    return events(cl);
                case "context":
                    return context(cl, in);
                case "authentication":
                    return authentication(cl, in);
                case "account":
                    return account(in);
                case "acc_codes":
                    return accCodes(cl, c);
                case "release_job_list":
                case "delete_job_list":
                    acting = cl;
                    try {
                        return "release_job_list".equals(op) ? release(in) : delete(in);
                    } finally {
                        acting = null;
                    }
                case "reevaluate_jobs":
                    return reevaluate(in);
                default:
                    return ret(400);
            }
        }
    }

    private Object register(JSONObject in) {
        Client cl = new Client();
        cl.token = "pop-" + UUID.randomUUID();
        cl.suser = in.optString("suser", "");
        cl.hostname = in.optString("hostname", "");
        // a station registering again replaces its earlier registration
        clients.values().removeIf(o -> o.suser.equals(cl.suser) && o.hostname.equals(cl.hostname));
        clients.put(cl.token, cl);
        state.notifyAll();
        announce();
        Map<String, Object> m = ret(200);
        m.put("token", cl.token);
        m.put("price_scale", state.priceScale);
        return m;
    }

    private Object params() {
        Map<String, Object> m = ret(200);
        for (Map.Entry<String, String> e : state.popupParams.entrySet()) {
            // the bean property names: the settings' names with a lower-case first letter
            String k = e.getKey().substring(0, 1).toLowerCase(Locale.ROOT) + e.getKey().substring(1);
            m.put(k, "notifAuthOnly".equals(k) ? (Object) Boolean.parseBoolean(e.getValue()) : e.getValue());
        }
        m.put("price_scale", state.priceScale);
        return m;
    }

    private Object events(Client cl) {
        if (cl.events.isEmpty()) {
            return ret(204);
        }
        Map<String, Object> m = ret(200);
        m.put("events", new ArrayList<>(cl.events));
        cl.events.clear();
        return m;
    }

    private Object context(Client cl, JSONObject in) {
        String guser = Json.str(in, "guser");
        Map<String, Object> m = ret(200);
        if (guser != null && !guser.isEmpty()) {
            ServerState.User u = state.users.get(guser);
            if (u == null) {
                return ret(401);
            }
            cl.guser = guser;
            m.put("display_name", u.displayName);
            m.put("user_credit", u.credit);
            m.put("user_credit_color", u.creditColor != null ? u.creditColor : u.credit);
            m.put("limited", u.limited);
            m.put("acc_active", u.accActive);
            m.put("userCreditColorEnable", u.creditColor != null);
            m.put("acc_last", u.accLast);
            m.put("print_code", u.printCode);
            announce();
        }
        m.put("price_scale", state.priceScale);
        return m;
    }

    /** Checks a login as the popup's authentication mode asks (enum name or settings label). */
    private Object authentication(Client cl, JSONObject in) {
        String user = in.optString("user", ""), password = in.optString("password", "");
        String mode = in.optString("auth_mode", "").replace("_", "").toLowerCase(Locale.ROOT);
        ServerState.User u;
        if (mode.equals("card")) {
            u = state.userBy("card", user);
        } else if (mode.equals("printcode")) {
            u = state.userBy("print_code", user);
        } else {
            u = state.userBy("login", user);
            if (u != null && mode.equals("loginpassword") && !u.password.equals(password)) {
                u = null;
            }
        }
        if (u == null) {
            return ret(404);
        }
        cl.guser = u.login;
        announce();
        Map<String, Object> m = ret(200);
        m.put("user", u.login);
        return m;
    }

    private Object account(JSONObject in) {
        String user = in.optString("user", "");
        if (user.isEmpty() || state.users.containsKey(user)) {
            return ret(409);
        }
        JSONObject rights = new JSONObject();
        for (String r : new String[] {"print_bw", "print_colour", "copy_bw", "copy_colour", "scan_tofile", "scan_tomail"}) {
            rights.put(r, true);
        }
        state.addUser(new JSONObject().put("login", user).put("password", in.optString("password", ""))
            .put("rights", rights)).history.add(Map.of("action", "created", "comment", in.optString("comment", "")));
        return ret(201);
    }

    private Object accCodes(Client cl, PrintServer.Call c) {
        ServerState.User u = state.users.get(cl.guser != null ? cl.guser : cl.suser);
        List<String> codes = state.accCodes(u, c.query.get("start"), c.query.get("search"));
        List<String> page = c.page(codes);
        Map<String, Object> m = ret(page.isEmpty() ? 204 : 200);
        m.put("acc_codes", new ArrayList<>(page));
        m.put("has_More", c.hasMore(codes, page));
        m.put("total", codes.size());
        return m;
    }

    private Object release(JSONObject in) {
        List<Object> ids = new ArrayList<>();
        List<JSONObject> items = new ArrayList<>();
        for (Object o : Json.list(in.opt("jobs"))) {
            JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject().put("jobid", o);
            items.add(item);
            ids.add(item.opt("jobid"));
        }
        List<ServerState.Job> list = state.jobsByIds(null, ids);
        if (list == null || list.isEmpty()) {
            return ret(404);
        }
        for (int i = 0; i < list.size(); i++) {
            // a redirected job goes to its target printer; a renamed one keeps its new name; a protected
            // one is held behind its password
            String printer = Json.str(items.get(i), "printer"), name = Json.str(items.get(i), "job_name");
            if (printer != null && !printer.isEmpty()) {
                list.get(i).printer = printer;
            }
            if (name != null && !name.isEmpty()) {
                list.get(i).title = name;
            }
            list.get(i).protectPassword = Json.str(items.get(i), "protect_password");
        }
        String guser = Json.str(in, "guser");
        return ret(state.release(guser != null && state.users.containsKey(guser) ? guser : null, list,
            Json.str(in, "acc"), null));
    }

    private Object delete(JSONObject in) {
        List<ServerState.Job> list = state.jobsByIds(null, Json.list(in.opt("jobids")));
        if (list == null || list.isEmpty()) {
            return ret(404);
        }
        state.delete(list);
        return ret(200);
    }

    /** The jobs priced for the given user, in the order asked; a job the server no longer holds comes back as sent. */
    private Object reevaluate(JSONObject in) {
        ServerState.User u = state.users.get(in.optString("userId", ""));
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(in.opt("jobs"))) {
            JSONObject sent = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
            ServerState.Job j = state.jobs.get(Json.num(sent.opt("jobid"), -1));
            out.add(j == null ? sent : job(j, u != null ? u : state.users.get(j.user)));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", in.optString("userId", ""));
        m.put("jobs", out);
        return m;
    }

    private Map<String, Object> job(ServerState.Job j, ServerState.User u) {
        long price = state.jobPrice(j, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("jobid", j.id);
        m.put("title", j.title);
        m.put("price", price);
        m.put("time", j.time);
        m.put("pages_nb", j.bwPages());
        m.put("pages_col", j.colourPages());
        m.put("printer", j.printer);
        m.put("format", j.format);
        m.put("target_printer", j.targetPrinter);
        m.put("target_price", price);
        m.put("redirect", !j.targetPrinter.isEmpty());
        m.put("new_title", j.title);
        m.put("protect_password", "");
        m.put("scale", state.priceScale);
        return m;
    }

    private static Map<String, Object> event(String msgType, String msg, String jobType, String url, Map<String, Object> job) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("msg_type", msgType);
        e.put("msg", msg);
        e.put("job_type", jobType);
        e.put("reproURL", url);
        if (job != null) {
            e.put("job", job);
        }
        return e;
    }

    /** Announces every job not yet announced to the popup clients of its user (those stay unannounced while none is there). */
    void announce() {
        for (ServerState.Job j : state.jobs.values()) {
            for (Client cl : clients.values()) {
                if (!j.notified && cl.serves(j.user)) {
                    cl.events.add(event("none", "", "add_full", "", job(j, state.users.get(j.user))));
                }
            }
            j.notified |= clients.values().stream().anyMatch(cl -> cl.serves(j.user));
        }
        state.notifyAll();
    }

    private void removed(ServerState.Job j) {
        for (Client cl : clients.values()) {
            if (j.notified && cl != acting && cl.serves(j.user)) {
                cl.events.add(event("none", "", "cancel", "", job(j, state.users.get(j.user))));
            }
        }
        state.notifyAll();
    }

    /** Queues a server message for the popup clients of a user (all clients when user is null); returns how many. */
    int message(String user, String type, String msg, String url) {
        int n = 0;
        for (Client cl : clients.values()) {
            if (user == null || cl.serves(user)) {
                cl.events.add(event(type, msg, "none", url, null));
                n++;
            }
        }
        state.notifyAll();
        return n;
    }
}
