/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit;

public class LogType {
    private final String userFriendlyName;

    public LogType(String userFriendlyName) {
        this.userFriendlyName = userFriendlyName;
    }

    public String getUserFriendlyName() {
        return userFriendlyName;
    }
}
