/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

public class CommonFailureEx extends Exception {
    private static final long serialVersionUID = 1L;

    public CommonFailureEx(String message) {
        super(message);
    }
}
