package jp.co.velralio.dsdk.osgi.service.comManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.service.util.ServerContext;
import jp.co.velralio.dsdk.xlet.XletContext;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the printer SDK's communication manager, through which the applications on the
 * device (bundles and Xlets) exchange messages. Each application is known by an id; a bundle's id
 * is its ServerContext property "id". It lives in the class loader shared by all applications, so
 * every application sees the same instance. Messages are delivered in the sender's thread and
 * printed to standard output.
 */
public class ComManager {

    private static ComManager instance = null;

    private final Set<String> registered = new HashSet<String>();
    private final Map<String, List<StatueListener>> statueListeners = new HashMap<String, List<StatueListener>>();
    private final Map<String, List<MessageListener>> messageListeners = new HashMap<String, List<MessageListener>>();

    public static synchronized ComManager getInstance() {
        if (instance == null) {
            instance = new ComManager();
        }
        return instance;
    }

    /**
     * Watches the application with the given id; the listener is told at once if it is already
     * registered.
     */
    public void addRegStatueListener(String id, StatueListener listener) {
        boolean active;
        synchronized (this) {
            listeners(statueListeners, id).add(listener);
            active = registered.contains(id);
        }
        if (active) {
            listener.activeProcess();
        }
    }

    public synchronized void removeRegStatueListener(String id, StatueListener listener) {
        listeners(statueListeners, id).remove(listener);
    }

    public void registry(BundleContext bc) {
        register(idOf(bc), true);
    }

    public void unregistry(BundleContext bc) {
        register(idOf(bc), false);
    }

    public synchronized void addListener(BundleContext bc, MessageListener listener) {
        listeners(messageListeners, idOf(bc)).add(listener);
    }

    public synchronized void removeListener(BundleContext bc, MessageListener listener) {
        listeners(messageListeners, idOf(bc)).remove(listener);
    }

    /**
     * The same for an Xlet, known by its XletContext property XletContext.ID.
     */
    public void registry(XletContext xc) {
        register(idOf(xc), true);
    }

    public void unregistry(XletContext xc) {
        register(idOf(xc), false);
    }

    public synchronized void addListener(XletContext xc, MessageListener listener) {
        listeners(messageListeners, idOf(xc)).add(listener);
    }

    public synchronized void removeListener(XletContext xc, MessageListener listener) {
        listeners(messageListeners, idOf(xc)).remove(listener);
    }

    private static String idOf(XletContext xc) {
        return String.valueOf(xc.getXletProperty(XletContext.ID));
    }

    /**
     * Hands the message to each message listener of the application with the given id.
     */
    public void sendMessage(String id, Object message) {
        System.out.println("[ComManager] message to " + id + ": " + message);
        List<MessageListener> targets;
        synchronized (this) {
            targets = new ArrayList<MessageListener>(listeners(messageListeners, id));
        }
        for (MessageListener listener : targets) {
            listener.processor(message);
        }
    }

    /**
     * Marks the application with the given id as reachable or gone, and tells its watchers.
     */
    protected void register(String id, boolean active) {
        List<StatueListener> targets;
        synchronized (this) {
            if (active ? !registered.add(id) : !registered.remove(id)) {
                return;
            }
            targets = new ArrayList<StatueListener>(listeners(statueListeners, id));
        }
        for (StatueListener listener : targets) {
            if (active) {
                listener.activeProcess();
            } else {
                listener.stopProcess();
            }
        }
    }

    private static String idOf(BundleContext bc) {
        return String.valueOf(ServerContext.getProperty(bc, "id"));
    }

    private static <T> List<T> listeners(Map<String, List<T>> map, String id) {
        if (!map.containsKey(id)) {
            map.put(id, new ArrayList<T>());
        }
        return map.get(id);
    }
}
