/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app.application.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An application's settings (kept in memory here). */
public class AppConfiguration {
    private final AppConfigDescriptor descriptor;
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public AppConfiguration(AppConfigDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public AppConfigDescriptor getDescriptor() {
        return descriptor;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
