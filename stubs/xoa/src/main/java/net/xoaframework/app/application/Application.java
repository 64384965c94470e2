/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app.application;

import java.util.ArrayList;
import java.util.List;

import net.xoaframework.app.application.configuration.AppConfigDescriptor;
import net.xoaframework.app.application.configuration.AppConfiguration;

public class Application {
    private final String name;
    private final List<AppConfiguration> configurations = new ArrayList<AppConfiguration>();

    public Application(String name) {
        this.name = name;
    }

    public String getMetaInfo(EAppKey key) {
        return key == EAppKey.NAME ? name : null;
    }

    public List<AppConfiguration> getConfigurations() {
        return configurations;
    }

    /** Makes a new configuration; the caller adds it to the list. */
    public AppConfiguration addConfiguration(AppConfigDescriptor descriptor) {
        return new AppConfiguration(descriptor);
    }
}
