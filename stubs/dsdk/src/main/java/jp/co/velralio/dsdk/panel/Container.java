package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer SDK's panel Container: a component holding others. toString lists
 * what it shows, one line per component, so the host can print the panel.
 */
public class Container extends Component {

    private final List<Component> components = new ArrayList<Component>();

    public synchronized void add(Component c) {
        components.add(c);
        c.setParent(this);
    }

    public synchronized void removeAll() {
        for (Component c : components) {
            c.setParent(null);
        }
        components.clear();
    }

    public synchronized Component[] getComponents() {
        return components.toArray(new Component[0]);
    }

    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Component c : components) {
            sb.append(c).append('\n');
        }
        return sb.toString();
    }
}
