package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's LED: the lamps of the operation panel. The state is printed.
 */
public class LED {

    public enum Type { START }

    public enum Operation { ON, OFF }

    public static void operate(Type type, Operation operation) {
        System.out.println("[LED] " + type + " " + operation);
    }
}
