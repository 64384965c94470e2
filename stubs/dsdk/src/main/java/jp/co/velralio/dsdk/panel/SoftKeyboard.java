package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

/**
 * Stand-in for the printer SDK's SoftKeyboard: an on-screen keyboard over the panel. One is open
 * at a time; the host types into it with enter(text), which closes it and tells its key
 * listeners (keyTyped, the keyboard as source).
 */
public class SoftKeyboard {

    private static SoftKeyboard open;

    private final Text title;
    private final int maxLength;
    private final boolean masked;
    private String text;
    private final List<KeyListener> listeners = new ArrayList<KeyListener>();

    public SoftKeyboard(Container host, Text title, String text, int maxLength, int style, boolean masked) {
        this.title = title;
        this.text = text;
        this.maxLength = maxLength;
        this.masked = masked;
    }

    public void addKeyListener(KeyListener listener) {
        listeners.add(listener);
    }

    public void show() throws SoftKeyboardOpenException {
        synchronized (SoftKeyboard.class) {
            if (open != null) {
                throw new SoftKeyboardOpenException("a soft keyboard is already open");
            }
            open = this;
        }
    }

    public String getText() {
        return text;
    }

    /**
     * The keyboard open now, or null.
     */
    public static synchronized SoftKeyboard getOpen() {
        return open;
    }

    /**
     * The user types text and confirms it.
     */
    public void enter(String typed) {
        synchronized (SoftKeyboard.class) {
            if (open == this) {
                open = null;
            }
        }
        text = typed.length() > maxLength ? typed.substring(0, maxLength) : typed;
        for (KeyListener l : new ArrayList<KeyListener>(listeners)) {
            l.keyTyped(new KeyEvent(this, KeyEvent.KEY_ENTER));
        }
    }

    public String toString() {
        return "  keyboard: " + title + (masked ? " (masked)" : "");
    }
}
