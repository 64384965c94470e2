/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.definition.eventmanager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Carries events to the local UI pages; the shown page takes them in turn. */
public class EventManager {
    private final EventProcessor eventProcessor = new EventProcessor();

    public EventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public static class EventProcessor {
        private final BlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();

        public void processEvent(String page, String event, String data) {
            events.add(new String[] {page, event, data});
        }

        /** The next event for the pages ({page, event, data}), or null. */
        public String[] poll() {
            return events.poll();
        }
    }
}
