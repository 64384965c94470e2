package jp.co.velralio.dsdk.service.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the printer SDK's ServerContext, which hands a bundle the values its host set for
 * it: "arguments" (String[] of "key:value"), "home", "installpath" (the bundle's folder),
 * "productId", and "id" (the name the bundle is reached by through ComManager).
 * The host (stubs/dsdk-host) sets them with setProperty before it starts the bundle.
 */
public class ServerContext {

    private static final Map<BundleContext, Map<String, Object>> properties = new IdentityHashMap<BundleContext, Map<String, Object>>();

    public static synchronized Object getProperty(BundleContext bc, String key) {
        Map<String, Object> values = properties.get(bc);
        return values == null ? null : values.get(key);
    }

    public static synchronized void setProperty(BundleContext bc, String key, Object value) {
        if (!properties.containsKey(bc)) {
            properties.put(bc, new HashMap<String, Object>());
        }
        properties.get(bc).put(key, value);
    }
}
