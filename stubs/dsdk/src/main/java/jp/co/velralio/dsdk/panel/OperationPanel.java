package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

/**
 * Stand-in for the printer SDK's OperationPanel: the hard keys of the panel. The host presses
 * one with press(code); each key listener gets keyPressed then keyReleased.
 */
public class OperationPanel {

    private static final OperationPanel instance = new OperationPanel();

    private final List<KeyListener> listeners = new ArrayList<KeyListener>();

    public static OperationPanel getInstance() {
        return instance;
    }

    public synchronized void addKeyListener(KeyListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeKeyListener(KeyListener listener) {
        listeners.remove(listener);
    }

    public void press(int keyCode) {
        List<KeyListener> targets;
        synchronized (this) {
            targets = new ArrayList<KeyListener>(listeners);
        }
        for (KeyListener l : targets) {
            l.keyPressed(new KeyEvent(this, keyCode));
        }
        for (KeyListener l : targets) {
            l.keyReleased(new KeyEvent(this, keyCode));
        }
    }
}
