/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app.application;

public enum EAppKey {
    NAME
}
