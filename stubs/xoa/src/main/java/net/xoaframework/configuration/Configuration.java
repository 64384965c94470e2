/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The device's settings and each platform bundle's settings. */
public class Configuration {
    private final SystemConfiguration systemConfiguration = new SystemConfiguration();
    private final Map<String, BundleConfiguration> bundles = new ConcurrentHashMap<String, BundleConfiguration>();

    public SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public BundleConfiguration getBundleConfiguration(String name) {
        bundles.putIfAbsent(name, new BundleConfiguration());
        return bundles.get(name);
    }
}
