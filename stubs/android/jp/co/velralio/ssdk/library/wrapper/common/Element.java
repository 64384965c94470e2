/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import java.util.List;
import java.util.Map;

/** A JSON object of the device's REST API, read through typed getters. */
public class Element {

    protected final Map<String, Object> values;

    public Element(Map<String, Object> values) {
        this.values = values;
    }

    protected String getStringValue(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    protected Integer getNumberValue(String key) {
        Object value = values.get(key);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> getObjectValue(String key) {
        Object value = values.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> getArrayValue(String key) {
        Object value = values.get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
