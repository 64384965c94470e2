/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app.application.configuration;

public class AppConfigDescriptor {
    public final String name;

    public AppConfigDescriptor(String name, String displayName, String description, AppConfigKind kind, String version, String owner) {
        this.name = name;
    }
}
