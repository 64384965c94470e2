/*
 * Stand-in for the print-management server (a host that can't be had): JSON reading and writing
 * shared by its two APIs.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads request bodies leniently, as the clients send them: only the first JSON value counts, and
 * a one-item list may come as a bare value. Writes answers with their keys in insertion order,
 * without spaces.
 */
final class Json {

    private Json() {
    }

    /** The first JSON object of the text; an empty object when there is none. */
    static JSONObject object(String text) {
        try {
            Object v = text == null || text.isBlank() ? null : new JSONTokener(text).nextValue();
            return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    /** A list value: null gives an empty list, a bare value a one-item list, and a string that holds a JSON array that array. */
    static List<Object> list(Object v) {
        List<Object> out = new ArrayList<>();
        if (v == null || v == JSONObject.NULL) {
            return out;
        }
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            try {
                v = new JSONArray((String) v);
            } catch (RuntimeException e) {
                return out;
            }
        }
        if (v instanceof JSONArray) {
            ((JSONArray) v).forEach(out::add);
        } else if (!"".equals(v)) {
            out.add(v);
        }
        return out;
    }

    /** The options of a job request, [{"item":[name, value]}, ...], as a map. */
    static Map<String, String> items(Object v, Map<String, String> into) {
        for (Object o : list(v)) {
            if (o instanceof JSONObject) {
                List<Object> kv = list(((JSONObject) o).opt("item"));
                if (kv.size() >= 2) {
                    into.put(kv.get(0).toString(), kv.get(1).toString());
                }
            }
        }
        return into;
    }

    static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    static long num(Object v, long def) {
        try {
            return v == null ? def : (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        append(sb, v);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Object v) {
        if (v == null || v == JSONObject.NULL) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep).append(JSONObject.quote(e.getKey().toString())).append(':');
                append(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof JSONObject) {
            append(sb, ((JSONObject) v).toMap());
        } else if (v instanceof Collection || v instanceof JSONArray) {
            sb.append('[');
            String sep = "";
            for (Object o : v instanceof JSONArray ? ((JSONArray) v).toList() : (Collection<?>) v) {
                sb.append(sep);
                append(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append(JSONObject.quote(v.toString()));
        }
    }
}
