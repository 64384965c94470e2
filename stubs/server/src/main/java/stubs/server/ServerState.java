/*
 * Stand-in for the print-management server (a host that can't be had): its in-memory state,
 * loaded from a JSON data file, and the work done on it (prices, releases, deletes, debits).
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users, pending jobs, devices, parameters and prices. Amounts (credit, prices) are whole units of
 * 1/price_scale of the money. Callers lock this object around every use.
 */
final class ServerState {

    static final String[] RIGHTS = {"print_bw", "print_colour", "copy_bw", "copy_colour", "scan_tofile",
        "scan_toefile", "scan_tomail", "ifax", "fax", "admin", "dont_charge"};

    static final class User {
        int oid;
        String login, password, displayName, email, homeDirectory, card, pin, printCode, accLast;
        long credit;
        Long creditColor;
        boolean limited, accActive, accPrint, accSubcode;
        final Map<String, Boolean> rights = new LinkedHashMap<>();
        List<String> accCodes;
        final List<Map<String, Object>> history = new ArrayList<>();

        boolean right(String name) {
            return Boolean.TRUE.equals(rights.get(name));
        }
    }

    static final class Job {
        long id, time;
        String user, title, format, printer, targetPrinter, accCodes, protectPassword;
        /** pages_nb counts the black-and-white pages, pages_col the colour ones, as the clients read them. */
        int pagesNb, pagesCol, nbCopy, copyNb;
        boolean duplex, forceBw, forceDuplex, notified;

        int copies() {
            return copyNb > 0 ? copyNb : nbCopy;
        }

        int colourPages() {
            return forceBw ? 0 : pagesCol;
        }

        int pages() {
            return pagesNb + pagesCol;
        }

        int bwPages() {
            return pages() - colourPages();
        }

        boolean isDuplex() {
            return duplex || forceDuplex;
        }
    }

    static final class Device {
        String serial, prod, token, devParamsVs;
        boolean attached;
        final Map<String, String> props = new LinkedHashMap<>();
        final List<String> startups = new ArrayList<>(), statuses = new ArrayList<>(), logs = new ArrayList<>();
    }

    static final class Upload {
        String user, scanOid, extension;
        byte[] bytes;
    }

    final int priceScale, pushDelay, notifHold, notifTimeout;
    final Map<String, Object> srvParams = new LinkedHashMap<>();
    final Map<String, String> popupParams = new LinkedHashMap<>();
    final List<JSONObject> prices = new ArrayList<>();
    final double[] envPerSheet = new double[3];
    final List<String> billingCodes = new ArrayList<>();
    final List<Map<String, Object>> scanProfiles = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Job> jobs = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, String> userTokens = new LinkedHashMap<>();
    final List<Upload> uploads = new ArrayList<>();
    final Path mediaDir;
    long nextJobId = 1;
    /** Told of every job that leaves the pending list (release or delete). */
    Consumer<Job> onJobRemoved = j -> { };

    /** Loads a data file; null loads the default data shipped in the jar. */
    static ServerState load(Path file) throws IOException {
        String text;
        if (file == null) {
            try (InputStream in = ServerState.class.getResourceAsStream("default-data.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            text = Files.readString(file);
        }
        Path dir = file == null ? null : file.toAbsolutePath().getParent();
        return new ServerState(new JSONObject(text), dir);
    }

    private ServerState(JSONObject d, Path dir) {
        priceScale = d.optInt("price_scale", 1);
        pushDelay = d.optInt("push_delay", 5);
        notifHold = d.optInt("notif_hold", 20);
        notifTimeout = d.optInt("notif_timeout", 60);
        String media = d.optString("medias_dir", "");
        mediaDir = media.isEmpty() || dir == null ? null : dir.resolve(media);
        putParams(d.optJSONObject("srv_params", new JSONObject()), d.optJSONObject("popup_params", new JSONObject()));
        Json.list(d.opt("prices")).forEach(p -> prices.add((JSONObject) p));
        JSONObject env = d.optJSONObject("env_per_sheet", new JSONObject());
        envPerSheet[0] = env.optDouble("diox", 0);
        envPerSheet[1] = env.optDouble("energy", 0);
        envPerSheet[2] = env.optDouble("water", 0);
        Json.list(d.opt("billing_codes")).forEach(c -> billingCodes.add(c.toString()));
        for (Object o : Json.list(d.opt("scan_profiles"))) {
            Map<String, Object> p = new LinkedHashMap<>();
            JSONObject s = (JSONObject) o;
            for (String k : new String[] {"oid", "title", "description", "type", "details"}) {
                p.put(k, s.optString(k, ""));
            }
            scanProfiles.add(p);
        }
        for (Object o : Json.list(d.opt("users"))) {
            addUser((JSONObject) o);
        }
        for (Object o : Json.list(d.opt("jobs"))) {
            addJob((JSONObject) o).notified = true;
        }
        for (Object o : Json.list(d.opt("devices"))) {
            JSONObject j = (JSONObject) o;
            Device dev = register(j.getString("serial"), j.optString("prod", ""));
            dev.token = j.optString("token", dev.token);
            dev.attached = j.optBoolean("attached", true);
            dev.devParamsVs = j.optString("dev_params_vs", "1");
            JSONObject props = j.optJSONObject("props", new JSONObject());
            props.keySet().forEach(k -> dev.props.put(k, props.get(k).toString()));
        }
    }

    /** Takes on these server and popup parameters; the others keep their values. */
    void putParams(JSONObject srv, JSONObject popup) {
        for (String k : srv.keySet()) {
            Object v = srv.get(k);
            srvParams.put(k, v instanceof JSONArray ? Json.list(v) : v.toString());
        }
        popup.keySet().forEach(k -> popupParams.put(k, popup.get(k).toString()));
    }

    User addUser(JSONObject j) {
        User u = new User();
        u.oid = users.size() + 1;
        u.login = j.getString("login");
        u.password = j.optString("password", "");
        u.displayName = j.optString("display_name", u.login);
        u.email = j.optString("email", "");
        u.homeDirectory = j.optString("home_directory", "");
        u.card = j.optString("card", "");
        u.pin = j.optString("pin", "");
        u.printCode = j.optString("print_code", "");
        u.accLast = j.optString("acc_last", "");
        u.credit = j.optLong("credit", 0);
        u.creditColor = j.has("credit_color") ? j.getLong("credit_color") : null;
        u.limited = j.optBoolean("limited", false);
        u.accActive = j.optBoolean("acc_active", false);
        u.accPrint = j.optBoolean("acc_print", false);
        u.accSubcode = j.optBoolean("acc_subcode", false);
        JSONObject r = j.optJSONObject("rights", new JSONObject());
        for (String name : RIGHTS) {
            u.rights.put(name, r.optBoolean(name, false));
        }
        if (j.has("acc_codes")) {
            u.accCodes = new ArrayList<>();
            for (Object c : Json.list(j.get("acc_codes"))) {
                u.accCodes.add(c.toString());
            }
        }
        users.put(u.login, u);
        return u;
    }

    /** Adds a pending job from its description; the job is not yet announced to popup clients. */
    Job addJob(JSONObject j) {
        Job job = new Job();
        job.id = j.has("jobid") ? j.getLong("jobid") : nextJobId;
        nextJobId = Math.max(nextJobId, job.id + 1);
        job.user = j.getString("user");
        job.title = j.optString("title", "Document " + job.id);
        job.time = j.optLong("time", System.currentTimeMillis() / 1000);
        job.pagesNb = j.optInt("pages_nb", 1);
        job.pagesCol = j.optInt("pages_col", 0);
        job.nbCopy = j.optInt("nb_copy", 1);
        job.format = j.optString("format", "A4");
        job.duplex = j.optBoolean("duplex", false);
        job.printer = j.optString("printer", "");
        job.targetPrinter = j.optString("target_printer", "");
        job.accCodes = j.optString("acc_codes", "");
        jobs.put(job.id, job);
        return job;
    }

    Device register(String serial, String prod) {
        Device d = devices.get(serial);
        if (d == null) {
            d = new Device();
            d.serial = serial;
            d.prod = prod;
            d.token = "dev-" + UUID.randomUUID();
            d.attached = true;
            d.devParamsVs = "1";
            devices.put(serial, d);
        }
        return d;
    }

    Device deviceByToken(String token) {
        return devices.values().stream().filter(d -> d.token.equals(token)).findFirst().orElse(null);
    }

    User userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            String v = "card".equals(field) ? u.card : "print_code".equals(field) ? u.printCode : u.login;
            // card numbers are hex: readers send them in either case
            if ("card".equals(field) ? value.equalsIgnoreCase(v) : value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    String newUserToken(User u) {
        String t = "usr-" + UUID.randomUUID();
        userTokens.put(t, u.login);
        return t;
    }

    User userByToken(String token) {
        String login = token == null ? null : userTokens.get(token);
        return login == null ? null : users.get(login);
    }

    List<Job> pending(String login) {
        List<Job> out = new ArrayList<>();
        jobs.values().stream().filter(j -> j.user.equals(login)).forEach(out::add);
        return out;
    }

    /** The jobs of these ids (all of the user's for "0" or none given); null when one is not pending (for that user). */
    List<Job> jobsByIds(String login, List<Object> ids) {
        if (ids.isEmpty() || ids.size() == 1 && "0".equals(ids.get(0).toString())) {
            return login == null ? new ArrayList<>() : pending(login);
        }
        List<Job> out = new ArrayList<>();
        for (Object id : ids) {
            Job j = jobs.get(Json.num(id, -1));
            if (j == null || login != null && !j.user.equals(login)) {
                return null;
            }
            out.add(j);
        }
        return out;
    }

    /** The price entry for a format and ink: the exact one, else the format's "any" or "bw" one, else "Default". */
    JSONObject price(String format, String ink) {
        for (String[] k : new String[][] {{format, ink}, {format, "any"}, {format, "bw"}, {"Default", "any"}}) {
            for (JSONObject p : prices) {
                if (k[0].equalsIgnoreCase(p.optString("format")) && k[1].equalsIgnoreCase(p.optString("ink"))) {
                    return p;
                }
            }
        }
        return new JSONObject();
    }

    /** Cost of printed or copied pages: unit price per page, less the duplex discount per two-sided sheet. */
    long pagesCost(String format, String ink, long pages, boolean duplex) {
        JSONObject p = price(format, ink);
        long cost = pages * p.optLong("price", 0) - (duplex ? pages / 2 * p.optLong("duplex", 0) : 0);
        return Math.max(0, cost);
    }

    /** A job's price when charged to this user (nothing for a user who is not charged). */
    long jobPrice(Job j, User u) {
        if (u != null && u.right("dont_charge")) {
            return 0;
        }
        int col = j.colourPages();
        JSONObject bw = price(j.format, "bw"), colour = price(j.format, "colour");
        long perCopy = j.bwPages() * bw.optLong("price", 0) + col * colour.optLong("price", 0);
        if (j.isDuplex()) {
            perCopy -= j.pages() / 2 * (col > 0 ? colour : bw).optLong("duplex", 0);
        }
        return Math.max(0, perCopy) * j.copies();
    }

    long jobPrice(Job j) {
        return jobPrice(j, users.get(j.user));
    }

    /** An environmental figure (0 CO2, 1 energy, 2 water) of printing these jobs: so much a sheet. */
    String env(List<Job> list, int which) {
        long sheets = 0;
        for (Job j : list) {
            sheets += (j.isDuplex() ? (j.pages() + 1) / 2 : j.pages()) * (long) j.copies();
        }
        return String.format(Locale.ROOT, "%.2f", sheets * envPerSheet[which]);
    }

    /** Applies the job options (force_bw, force_duplex, copy_nb) of a device request. */
    void applyOptions(List<Job> list, Map<String, String> options) {
        for (Job j : list) {
            if (options.containsKey("force_bw")) {
                j.forceBw = Boolean.parseBoolean(options.get("force_bw"));
            }
            if (options.containsKey("force_duplex")) {
                j.forceDuplex = Boolean.parseBoolean(options.get("force_duplex"));
            }
            if (options.containsKey("copy_nb")) {
                j.copyNb = (int) Json.num(options.get("copy_nb"), 0);
            }
        }
    }

    /**
     * Releases the jobs to print, charged to the given user (the owner when null): 402 when a
     * limited user's credit does not cover them, else they leave the pending list and the credit
     * is debited.
     */
    int release(String login, List<Job> list, String acc, String printer) {
        Map<User, Long> due = new LinkedHashMap<>();
        for (Job j : list) {
            User u = users.get(login == null ? j.user : login);
            if (u != null) {
                due.merge(u, jobPrice(j, u), Long::sum);
            }
        }
        for (Map.Entry<User, Long> e : due.entrySet()) {
            if (e.getKey().limited && e.getKey().credit < e.getValue()) {
                return 402;
            }
        }
        for (Job j : list) {
            User u = users.get(login == null ? j.user : login);
            if (u != null) {
                long price = jobPrice(j, u);
                u.credit -= price;
                if (acc != null && !acc.isEmpty()) {
                    u.accLast = acc;
                }
                Map<String, Object> h = record(u, "released", j);
                h.put("price", price);
                h.put("acc", acc == null ? "" : acc);
                h.put("printer", printer == null || printer.isEmpty() ? j.printer : printer);
                if (j.protectPassword != null && !j.protectPassword.isEmpty()) {
                    h.put("protect_password", j.protectPassword);
                }
            }
            remove(j);
        }
        return 200;
    }

    void delete(List<Job> list) {
        for (Job j : list) {
            User u = users.get(j.user);
            if (u != null) {
                record(u, "deleted", j);
            }
            remove(j);
        }
    }

    private void remove(Job j) {
        jobs.remove(j.id);
        onJobRemoved.accept(j);
    }

    Map<String, Object> record(User u, String action, Job j) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("action", action);
        if (j != null) {
            h.put("jobid", j.id);
            h.put("title", j.title);
        }
        u.history.add(h);
        return h;
    }

    /** Cost of the copy counters [{ctr, duplex, format, ink}] of a device. */
    long copyCost(List<Object> counters) {
        long cost = 0;
        for (Object o : counters) {
            if (o instanceof JSONObject) {
                JSONObject c = (JSONObject) o;
                cost += pagesCost(c.optString("format", "A4"), c.optString("ink", "bw"), Json.num(c.opt("ctr"), 0),
                    "true".equalsIgnoreCase(String.valueOf(c.opt("duplex"))));
            }
        }
        return cost;
    }

    /** The billing codes a user may use, filtered by prefix (start) or substring (search). */
    List<String> accCodes(User u, String start, String search) {
        List<String> out = new ArrayList<>();
        for (String c : u != null && u.accCodes != null ? u.accCodes : billingCodes) {
            String lc = c.toLowerCase(Locale.ROOT);
            if ((start == null || lc.startsWith(start.toLowerCase(Locale.ROOT)))
                && (search == null || lc.contains(search.toLowerCase(Locale.ROOT)))) {
                out.add(c);
            }
        }
        return out;
    }

    /** A user's state for the admin calls: credit, pending jobs and what happened to the others. */
    Map<String, Object> userState(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("login", u.login);
        m.put("credit", u.credit);
        m.put("limited", u.limited);
        m.put("card", u.card);
        m.put("print_code", u.printCode);
        m.put("acc_last", u.accLast);
        List<Object> pend = new ArrayList<>();
        for (Job j : pending(u.login)) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("jobid", j.id);
            p.put("title", j.title);
            p.put("price", jobPrice(j, u));
            p.put("pages_nb", j.bwPages());
            p.put("pages_col", j.colourPages());
            p.put("duplex", j.isDuplex());
            p.put("nb_copy", j.copies());
            pend.add(p);
        }
        m.put("pending", pend);
        m.put("history", u.history);
        List<Object> ups = new ArrayList<>();
        for (int i = 0; i < uploads.size(); i++) {
            Upload up = uploads.get(i);
            if (up.user.equals(u.login)) {
                ups.add(Map.of("index", i, "scan_oid", up.scanOid, "file_extension", up.extension, "size", up.bytes.length));
            }
        }
        m.put("uploads", ups);
        return m;
    }
}
