/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BundleConfiguration {
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
