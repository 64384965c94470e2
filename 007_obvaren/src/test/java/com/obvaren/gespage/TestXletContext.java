/*
 * Gives the tests an XletContext: the container is a 480×272 frame, the properties live in a
 * public map that tests may change, seeded with the launch arguments under ARGS and the id under
 * ID, and the two notify calls only set flags for a test to check.
 */
package com.obvaren.gespage;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * The Xlet container's part for the tests: a root frame and the Xlet's properties.
 */
public class TestXletContext implements XletContext {

    public final Frame frame = new Frame();
    public final Map<String, Object> properties = new HashMap<String, Object>();
    public boolean destroyed, paused;

    public TestXletContext(String... args) {
        frame.setBounds(0, 0, 480, 272);
        properties.put(ARGS, args);
        // The Xlet sends messages to this id, as the card messages in XletJobsTest show.
        properties.put(ID, "gespage-xlet");
    }

    public Component getContainer() {
        return frame;
    }

    public Object getXletProperty(String key) {
        return properties.get(key);
    }

    public void notifyDestroyed() {
        destroyed = true;
    }

    public void notifyPaused() {
        paused = true;
    }
}
