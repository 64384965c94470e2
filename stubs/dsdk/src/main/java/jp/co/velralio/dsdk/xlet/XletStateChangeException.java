package jp.co.velralio.dsdk.xlet;

/**
 * Stand-in for the printer SDK's XletStateChangeException: an Xlet refuses a state change.
 */
public class XletStateChangeException extends Exception {

    public XletStateChangeException(String message) {
        super(message);
    }
}
