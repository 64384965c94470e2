package jp.co.velralio.dsdk.panel;

/**
 * Stand-in for the printer SDK's SoftKeyboardOpenException: the soft keyboard can't be opened.
 */
public class SoftKeyboardOpenException extends Exception {

    public SoftKeyboardOpenException(String message) {
        super(message);
    }
}
