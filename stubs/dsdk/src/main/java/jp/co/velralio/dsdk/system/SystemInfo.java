package jp.co.velralio.dsdk.system;

/**
 * Stand-in for the printer SDK's SystemInfo: the device's properties (e.g.
 * "dsdk.machine.serialcode"), read from the Java system properties the host sets.
 */
public class SystemInfo {

    public String getProperty(String key) {
        return System.getProperty(key);
    }
}
