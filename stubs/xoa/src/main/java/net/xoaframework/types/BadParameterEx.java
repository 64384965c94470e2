/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

public class BadParameterEx extends CommonFailureEx {
    private static final long serialVersionUID = 1L;

    public BadParameterEx(ParameterPositionSet positions, byte code, String message) {
        super(message);
    }
}
