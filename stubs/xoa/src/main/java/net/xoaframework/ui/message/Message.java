/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Message {
    private static final Map<String, ResourceManager> MANAGERS = new ConcurrentHashMap<String, ResourceManager>();

    public static ResourceManager getResourceManager(String name) {
        MANAGERS.putIfAbsent(name, new ResourceManager(name));
        return MANAGERS.get(name);
    }

    public static String getMessage(String name, String key) {
        return getResourceManager(name).getString(key);
    }
}
