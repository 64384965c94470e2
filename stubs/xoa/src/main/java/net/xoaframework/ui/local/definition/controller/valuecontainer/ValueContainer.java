/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.definition.controller.valuecontainer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values a page controller keeps between two displays of its page. */
public class ValueContainer {
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
