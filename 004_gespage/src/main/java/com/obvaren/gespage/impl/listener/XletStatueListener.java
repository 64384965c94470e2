package com.obvaren.gespage.impl.listener;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.ConfigManager;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.osgi.service.comManager.StatueListener;

/**
 *
 * This class is a receiver of the Xlet status.
 */
public class XletStatueListener implements StatueListener {

    /**
     * Static, so one flag is shared by every instance and read by the static sendMessage.
     */
    private static boolean canSend = false;
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

    public XletStatueListener() {
        Logs.info(className, "Constructor", "");
    }

    /**
     * sends a message.
     * @param message to send.
     * @return True if message was sent, false otherwise.
     */
    public static boolean sendMessage(String message) {
        Logs.info("XletStatueListener", "sendMessage", "canSend: " + canSend);
        // While sending is stopped the message is dropped, not queued. The caller only learns this
        // from the false return.
        if (canSend) {
            ConfigManager cm = ConfigManager.getInstance();
            Logs.info("XletStatueListener", "sendMessage", "xletID: " + cm.getXletID());
            Logs.info("XletStatueListener", "sendMessage", "message: " + message);
            // Goes to the Xlet ID held in ConfigManager at call time, so setXletID must have run
            // first.
            ComManager.getInstance().sendMessage(cm.getXletID(), message);
            return true;
        }
        return false;
    }

    /**
     * Allows messages to be sent.
     */
    @Override
    public void activeProcess() {
        Logs.info(className, "activeProcess", "");
        canSend = true;
    }

    /**
     * Prevents messages from being sent.
     */
    @Override
    public void stopProcess() {
        Logs.info(className, "stopProcess", "");
        canSend = false;
    }
}
