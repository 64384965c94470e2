/*
 * Receives messages from the communication service and reacts only to strings that start with
 * IS_XLET_READY, reading the text after one separator character as a status. "true" re-enables
 * sending through CommunicationManager and cancels a pending retry. "false" disables sending and,
 * unless a retry is already pending, schedules one task on a non-daemon ObvarenTimer that
 * re-enables sending after ten seconds. Any other status is ignored, and cTime is the only state
 * kept between calls.
 */
package com.obvaren.gespage.impl.listener;

import com.obvaren.gespage.impl.data.timer.ObvarenTimer;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.CommunicationManager;

import java.util.TimerTask;

import jp.co.velralio.dsdk.osgi.service.comManager.MessageListener;

/**
 *
 * This class is a listener for the messages in the Xlet.
 */
public class XletMessageListener implements MessageListener {

    /**
     * Short class name in brackets, used as the log tag.
     */
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    private ObvarenTimer cTime = null;

    @Override
    public void processor(Object obj) {
        Logs.info(className, "processor", "");
        if (obj instanceof String) {
            processIncomingMessage((String) obj);
        } else {
            Logs.info(className, "processor", "whatelse? " + obj);
        }
    }

    /**
     * Processes the messages of the Xlet.
     *
     * @param incMessage The message to be processed.
     */
    private void processIncomingMessage(String incMessage) {
        Logs.info(className, "processIncomingMessage", "incMessage: " + incMessage);
        try {
            if (incMessage.startsWith("IS_XLET_READY")) {
                // Skips the prefix plus one separator character, so "IS_XLET_READY:true" yields
                // "true"; a message that is exactly the prefix makes substring throw, and the
                // catch below logs it.
                processXletStatus(incMessage.substring("IS_XLET_READY".length() + 1));
            }
        } catch (Exception e) {
            Logs.error(className, "processIncomingMessage", "Exception: " + e.getMessage());
        }
    }

    /**
     * Processes the status of the Xlet.
     *
     * @param status The status of the Xlet.
     */
    private void processXletStatus(String status) {
        CommunicationManager cm = CommunicationManager.getInstance();
        if ("true".equals(status)) {
            cm.activeProcess();
            // A timer whose task has already run is not running and is kept for reuse; a pending
            // one is cancelled and dropped, because a cancelled Timer rejects any new task.
            if (null != cTime && cTime.isIsRunning()) {
                cTime.clean();
                cTime = null;
            }
        } else if ("false".equals(status)) {
            cm.stopProcess();
            if (null == cTime) {
                cTime = new ObvarenTimer(false);
            }
            // Keeps repeated "false" messages from stacking retries: while one retry is pending,
            // later ones only disable sending again.
            if (!cTime.isIsRunning()) {
                // Ten seconds in milliseconds.
                int delay = 10 * 1000;
                cTime.setIsRunning(true);
                cTime.setDelay(delay);
                cTime.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        CommunicationManager cm = CommunicationManager.getInstance();
                        cm.activeProcess();
                    }
                }, delay);
            }
        }
    }
}
