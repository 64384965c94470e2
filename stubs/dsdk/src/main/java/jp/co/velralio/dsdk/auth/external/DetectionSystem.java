package jp.co.velralio.dsdk.auth.external;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer SDK's DetectionSystem: hands the copy, print and scan jobs the device
 * detects to the registered listeners. The host reports a job with detected(event).
 */
public class DetectionSystem {

    private static final List<DetectionEventListener> listeners = new ArrayList<DetectionEventListener>();

    public static synchronized boolean addDetectionEventListener(DetectionEventListener listener) {
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    public static synchronized void removeDetectionEventListener(DetectionEventListener listener) {
        listeners.remove(listener);
    }

    public static void detected(DetectionEvent event) {
        List<DetectionEventListener> targets;
        synchronized (DetectionSystem.class) {
            targets = new ArrayList<DetectionEventListener>(listeners);
        }
        for (DetectionEventListener l : targets) {
            l.receive(event);
        }
    }
}
