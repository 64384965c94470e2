/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import java.util.Map;

/** An Element whose values a request body sets. */
public class WritableElement extends Element {

    public WritableElement(Map<String, Object> values) {
        super(values);
    }

    protected void setNumberValue(String key, Integer value) {
        values.put(key, value);
    }

    protected Integer removeNumberValue(String key) {
        Object value = values.remove(key);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }
}
