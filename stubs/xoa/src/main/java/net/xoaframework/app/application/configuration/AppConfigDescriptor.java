/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app.application.configuration;

public class AppConfigDescriptor {
    public final String name;
    public final String displayName;
    public final String description;
    public final AppConfigKind kind;
    public final String version;
    public final String owner;

    public AppConfigDescriptor(String name, String displayName, String description, AppConfigKind kind, String version, String owner) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.kind = kind;
        this.version = version;
        this.owner = owner;
    }
}
