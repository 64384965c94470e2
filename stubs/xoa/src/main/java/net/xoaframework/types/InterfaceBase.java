/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

public interface InterfaceBase {
    ComponentDef implementation();

    String debugDesc();

    ObjectIdentity identity();
}
