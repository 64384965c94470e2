/*
 * Stand-in for the print-management server (a host that can't be had): the CoCaD API that the
 * printer apps call (Android app, OSGi bundle, Xlet), and the logos they download.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every answer is HTTP 200 with a JSON object whose ret_code and scalars are strings, as the
 * clients cast them. Devices are known by their token (query "dev", or the path for srv_params
 * and dev_params; the serial number for dev_token, register and startup); users by the token the
 * authentication hands out (the path segment after the service).
 */
final class CocadApi {

    private final ServerState state;

    CocadApi(ServerState state) {
        this.state = state;
    }

    private static Map<String, Object> ret(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret_code", code);
        return m;
    }

    private static String seg(List<String> p, int i) {
        return i < p.size() ? p.get(i) : null;
    }

    Object handle(PrintServer.Call c, List<String> p) {
        synchronized (state) {
            String service = p.isEmpty() ? "" : p.get(0);
            JSONObject in = "uploadscan".equals(service) ? new JSONObject() : c.json();
            switch (service) {
                case "dev_token":
                    return devToken(seg(p, 2), in);
                case "register":
                    state.register(c.query.getOrDefault("dev", ""), c.query.getOrDefault("prod", ""));
                    return ret("200");
                case "startup":
                    ServerState.Device s = state.devices.get(c.query.get("dev"));
                    if (s == null) {
                        return ret("404");
                    }
                    s.startups.add(in.optString("comment", ""));
                    return ret("200");
                default:
                    break;
            }
            boolean params = "srv_params".equals(service) || "dev_params".equals(service);
            ServerState.Device d = state.deviceByToken(params ? seg(p, 2) : c.query.get("dev"));
            if (d == null) {
                return ret("490");
            }
            switch (service) {
                case "srv_params":
                    return srvParams(d);
                case "dev_params":
                    if ("GET".equals(c.method)) {
                        return devParams(d);
                    }
                    Json.items(in.opt("props"), d.props);
                    return ret("200");
                case "status":
                    d.statuses.add(in.optString("status", "") + " " + in.optString("desc", ""));
                    Map<String, Object> st = ret("200");
                    st.put("srv_params_vs", state.srvParams.getOrDefault("srv_params_vs", "1"));
                    st.put("dev_params_vs", d.devParamsVs);
                    return st;
                case "logs":
                    d.logs.add(in.optString("logs", ""));
                    return ret("200");
                case "authentication":
                    return authentication(in);
                case "association":
                    return association(in);
                default:
                    break;
            }
            ServerState.User u = state.userByToken(seg(p, 1));
            if (u == null) {
                return ret("401");
            }
            return userService(service, u, d, c, in, seg(p, 2));
        }
    }

    private Object userService(String service, ServerState.User u, ServerState.Device d, PrintServer.Call c,
        JSONObject in, String jobId) {
        Map<String, String> options = Json.items(in.opt("options"), new LinkedHashMap<>());
        switch (service) {
            case "joblist":
                return jobList(u, state.pending(u.login), c);
            case "advanced_job_list": {
                List<ServerState.Job> jobs = state.jobsByIds(u.login, Json.list(in.opt("jobids")));
                if (jobs == null) {
                    return ret("404");
                }
                state.applyOptions(jobs, options);
                Map<String, Object> m = jobList(u, jobs, c);
                m.put("job_pending_price", Long.toString(total(u, state.pending(u.login))));
                return m;
            }
            case "release_job":
            case "release_job_list":
            case "delete_job":
            case "delete_job_list": {
                List<Object> ids = service.endsWith("_list") ? Json.list(in.opt("jobids")) : List.of(jobId == null ? "0" : jobId);
                List<ServerState.Job> jobs = state.jobsByIds(u.login, ids);
                if (jobs == null) {
                    return ret("404");
                }
                if (service.startsWith("delete")) {
                    state.delete(jobs);
                    return ret("200");
                }
                state.applyOptions(jobs, options);
                long due = total(u, jobs);
                Map<String, Object> m = ret(Integer.toString(state.release(u.login, jobs, Json.str(in, "acc"), d.serial)));
                if ("402".equals(m.get("ret_code"))) {
                    m.put("err_details", "Insufficient credit: " + due + " needed, " + u.credit + " available");
                }
                return m;
            }
            case "acc_codes": {
                List<String> codes = state.accCodes(u, c.query.get("start"), c.query.get("search"));
                Map<String, Object> m = ret("200");
                m.put("acc_codes", new ArrayList<>(c.page(codes)));
                m.put("acc_number", Integer.toString(codes.size()));
                return m;
            }
            case "copy_session":
                return copySession(u);
            case "copy_status":
            case "end_copy_session": {
                List<Object> counters = Json.list(in.opt("counters"));
                long cost = u.right("dont_charge") ? 0
                    : counters.isEmpty() ? Json.num(in.opt("account_debit"), 0) : state.copyCost(counters);
                if ("copy_status".equals(service)) {
                    // a running session: refused once a limited user's copies pass the credit
                    return ret(u.limited && cost > u.credit ? "402" : "200");
                }
                u.credit -= cost;
                String acc = Json.str(in, "acc");
                if (acc != null && !acc.isEmpty()) {
                    u.accLast = acc;
                }
                Map<String, Object> h = state.record(u, "copied", null);
                h.put("debit", cost);
                h.put("acc", acc == null ? "" : acc);
                h.put("counters", counters);
                return ret("200");
            }
            case "advscanlist": {
                List<Object> scans = new ArrayList<>();
                for (Map<String, Object> s : state.scanProfiles) {
                    if (u.right(s.get("type").toString())) {
                        scans.add(s);
                    }
                }
                Map<String, Object> m = ret("200");
                m.put("adv_scans", scans);
                return m;
            }
            case "uploadscan": {
                String oid = c.query.getOrDefault("scanOid", "");
                if (state.scanProfiles.stream().noneMatch(s -> oid.equals(s.get("oid")))) {
                    return ret("404");
                }
                ServerState.Upload up = new ServerState.Upload();
                up.user = u.login;
                up.scanOid = oid;
                up.extension = c.query.getOrDefault("fileExtension", "");
                up.bytes = c.body;
                state.uploads.add(up);
                return ret("200");
            }
            default:
                return ret("400");
        }
    }

    private Object devToken(String serial, JSONObject in) {
        if (in.optString("id", "").isEmpty() || in.optString("secret", "").isEmpty()) {
            return ret("401");
        }
        ServerState.Device d = serial == null ? null : state.devices.get(serial);
        if (d == null) {
            return ret("404");
        }
        Map<String, Object> m = ret("200");
        m.put("dev", d.token);
        return m;
    }

    private Object srvParams(ServerState.Device d) {
        if (!d.attached) {
            return ret("409");
        }
        Map<String, Object> m = ret("200");
        m.putAll(state.srvParams);
        m.put("price_scale", Integer.toString(state.priceScale));
        return m;
    }

    private Object devParams(ServerState.Device d) {
        Map<String, Object> m = ret("200");
        m.put("dev_params_vs", d.devParamsVs);
        List<Object> props = new ArrayList<>();
        d.props.forEach((k, v) -> props.add(Map.of("item", List.of(k, v))));
        m.put("props", props);
        return m;
    }

    /**
     * Login types: keypad_u (user name), keypad_p (print code in the password field), keypad_up
     * (user name and password), card types (card id; card_n with the PIN, card_p with the
     * password). Refusals: 503 unknown user, card or code, or wrong password; 407 PIN missing,
     * 411 wrong PIN, 406 password missing, 410 wrong password for a card; 401 no rights at all.
     */
    private Object authentication(JSONObject in) {
        String type = in.optString("login_type", ""), password = in.optString("password", "");
        ServerState.User u;
        if (type.startsWith("card")) {
            u = state.userBy("card", in.optString("cardid", ""));
            if (u != null && type.equals("card_n")) {
                if (password.isEmpty()) {
                    return ret("407");
                } else if (!password.equals(u.pin)) {
                    return ret("411");
                }
            } else if (u != null && type.equals("card_p")) {
                if (password.isEmpty()) {
                    return ret("406");
                } else if (!password.equals(u.password)) {
                    return ret("410");
                }
            }
        } else if (type.equals("keypad_p")) {
            u = state.userBy("print_code", password);
        } else if (type.equals("keypad_u") || type.equals("keypad_up")) {
            u = state.userBy("login", in.optString("username", ""));
            if (u != null && type.equals("keypad_up") && !u.password.equals(password)) {
                u = null;
            }
        } else {
            u = null;
        }
        if (u == null) {
            return ret("503");
        }
        if (!u.rights.containsValue(true)) {
            return ret("401");
        }
        Map<String, Object> m = ret("200");
        Map<String, Object> access = new LinkedHashMap<>();
        u.rights.forEach((k, v) -> access.put(k, v.toString()));
        // access first: the bundle cuts the list out of the text up to the first "],"
        m.put("access", List.of(access));
        List<ServerState.Job> pending = state.pending(u.login);
        m.put("job_pending", Integer.toString(pending.size()));
        m.put("job_pending_price", Long.toString(total(u, pending)));
        m.put("user_credit", Long.toString(u.credit));
        m.put("email", u.email);
        m.put("home_directory", u.homeDirectory);
        m.put("user_token", state.newUserToken(u));
        m.put("user_id", u.login);
        m.put("user_oid", Integer.toString(u.oid));
        m.put("card_id", u.card);
        m.put("display_name", u.displayName);
        m.put("limited", Boolean.toString(u.limited));
        m.put("acc_active", Boolean.toString(u.accActive));
        m.put("acc_print", Boolean.toString(u.accPrint));
        m.put("acc_subcode", Boolean.toString(u.accSubcode));
        m.put("acc_last", u.accLast);
        return m;
    }

    /** Gives a card to the logged-in user: 409 when it belongs to another user and merge is not asked. */
    private Object association(JSONObject in) {
        ServerState.User u = state.userByToken(in.optString("user_token", ""));
        String card = in.optString("cardid", "");
        if (u == null) {
            return ret("401");
        }
        if (card.isEmpty()) {
            return ret("404");
        }
        ServerState.User other = state.userBy("card", card);
        if (other != null && other != u) {
            if (!"true".equalsIgnoreCase(in.optString("merge", "false"))) {
                return ret("409");
            }
            other.card = "";
        }
        u.card = card;
        state.record(u, "associated", null).put("card", card);
        return ret("200");
    }

    private long total(ServerState.User u, List<ServerState.Job> jobs) {
        return jobs.stream().mapToLong(j -> state.jobPrice(j, u)).sum();
    }

    /** The job list answer; joblist comes first, as the bundle cuts it out of the text up to the first "],". */
    private Map<String, Object> jobList(ServerState.User u, List<ServerState.Job> jobs, PrintServer.Call c) {
        List<ServerState.Job> page = c.page(jobs);
        String[] env = {"env_impact_diox", "env_impact_energy", "env_impact_water"};
        List<Object> list = new ArrayList<>();
        for (ServerState.Job j : page) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("jobid", Long.toString(j.id));
            m.put("price", Long.toString(state.jobPrice(j, u)));
            m.put("title", j.title);
            m.put("time", Long.toString(j.time));
            m.put("nb_copy", Integer.toString(j.copies()));
            m.put("pages_nb", Integer.toString(j.bwPages()));
            m.put("pages_col", Integer.toString(j.colourPages()));
            m.put("duplex", Boolean.toString(j.isDuplex()));
            m.put("acc_codes", j.accCodes);
            for (int i = 0; i < env.length; i++) {
                m.put(env[i], state.env(List.of(j), i));
            }
            list.add(m);
        }
        Map<String, Object> m = ret("200");
        m.put("joblist", list);
        m.put("job_prices", Long.toString(total(u, page)));
        m.put("has_More", Boolean.toString(c.hasMore(jobs, page)));
        m.put("number", Integer.toString(jobs.size()));
        for (int i = 0; i < env.length; i++) {
            m.put(env[i], state.env(page, i));
        }
        return m;
    }

    /** Opens a copy session: the prices per format and ink, each with the user's access to it. */
    private Object copySession(ServerState.User u) {
        List<Object> prices = new ArrayList<>();
        for (JSONObject p : state.prices) {
            String format = p.optString("format"), ink = p.optString("ink");
            boolean access = "SCAN".equalsIgnoreCase(format)
                ? u.right("scan_tofile") || u.right("scan_toefile") || u.right("scan_tomail")
                : "FAX".equalsIgnoreCase(format) ? u.right("fax") || u.right("ifax")
                : "colour".equals(ink) ? u.right("copy_colour")
                : "bw".equals(ink) ? u.right("copy_bw") : u.right("copy_bw") || u.right("copy_colour");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("format", format);
            m.put("ink", ink);
            m.put("price", Long.toString(p.optLong("price", 0)));
            m.put("duplex", Long.toString(p.optLong("duplex", 0)));
            m.put("access", Boolean.toString(access));
            prices.add(m);
        }
        Map<String, Object> m = ret("200");
        m.put("push_delay", Integer.toString(state.pushDelay));
        m.put("prices", prices);
        m.put("user_credit", Long.toString(u.credit));
        return m;
    }

    /** A logo or other media: from the data file's medias_dir, else from the built-in ones. */
    Object media(PrintServer.Call c, String name) throws IOException {
        if (name.contains("..") || name.contains("/")) {
            return null;
        }
        Path f = state.mediaDir == null ? null : state.mediaDir.resolve(name);
        byte[] bytes = null;
        if (f != null && Files.isRegularFile(f)) {
            bytes = Files.readAllBytes(f);
        } else {
            try (InputStream in = CocadApi.class.getResourceAsStream("medias/" + name)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        c.contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
            : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return bytes;
    }
}
