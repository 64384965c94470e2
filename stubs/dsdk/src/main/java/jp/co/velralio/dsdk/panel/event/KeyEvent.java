package jp.co.velralio.dsdk.panel.event;

/**
 * Stand-in for the printer SDK's KeyEvent: a key code and the control it came from.
 */
public class KeyEvent {

    public static final int KEY_RESET = 12;
    public static final int KEY_START = 14;
    public static final int KEY_SOFT_CANCEL = 34;
    public static final int KEY_LOGOUT = 40;
    public static final int KEY_ENTER = 10;

    private final Object source;
    private final int keyCode;

    public KeyEvent(Object source, int keyCode) {
        this.source = source;
        this.keyCode = keyCode;
    }

    public Object getSource() {
        return source;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
