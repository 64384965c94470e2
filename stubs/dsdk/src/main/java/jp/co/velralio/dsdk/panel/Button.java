package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;

/**
 * Stand-in for the printer SDK's Button: a touch button of the panel. The host presses it with
 * push().
 */
public class Button extends Component {

    private final Text text;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public Button(Text text) {
        this.text = text;
    }

    public Text getText() {
        return text;
    }

    public synchronized void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    /**
     * The user touches the button: each action listener is told.
     */
    public void push() {
        List<ActionListener> targets;
        synchronized (this) {
            targets = new ArrayList<ActionListener>(listeners);
        }
        for (ActionListener l : targets) {
            l.actionPerformed(new ActionEvent());
        }
    }

    public String toString() {
        return "  [" + text + "]";
    }
}
