/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes;

public enum SimplePlex {
    SP_SIMPLEX, SP_DUPLEX
}
