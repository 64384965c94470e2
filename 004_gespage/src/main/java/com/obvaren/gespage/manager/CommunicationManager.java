/*
 * Lazily created singleton that owns the ComManager and one instance each of the status and
 * message listeners. init registers the status listener under the configured Xlet ID, registers
 * the bundle and adds the message listener; clean removes the listeners and unregisters the
 * bundle. stopProcess and activeProcess only flip the status listener's send flag, which is
 * static, so they gate XletStatueListener.sendMessage for every caller. ConfigManager must hold
 * the Xlet ID and bundle context before init or clean runs.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.listener.XletMessageListener;
import com.obvaren.gespage.impl.listener.XletStatueListener;
import com.obvaren.gespage.log.Logs;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;

/**
 *
 * This class controls the communication between the Servlet and the Xlet.
 */
public class CommunicationManager {

    private static CommunicationManager instance = null;
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

    private ComManager cm;
    private XletStatueListener xStatueListener;
    private XletMessageListener xml;

    /**
     * The listeners are created once, so calling init again after clean registers these same
     * instances again.
     */
    private CommunicationManager() {
        Logs.info(className, "Constructor", "");
        cm = ComManager.getInstance();
        xStatueListener = new XletStatueListener();
        xml = new XletMessageListener();
    }

    /**
     * Returns an instance of this class.
     * @return instance of this class.
     */
    public static CommunicationManager getInstance() {
        if (instance == null) {
            instance = new CommunicationManager();
        }
        return instance;
    }

    /**
     * it initializes the statuses of the communication manager.
     */
    public void init() {
        ConfigManager configManager = ConfigManager.getInstance();
        // The status listener is added before registry so status callbacks for this Xlet can be
        // received once registration happens.
        cm.addRegStatueListener(configManager.getXletID(), xStatueListener);
        cm.registry(configManager.getBundleContext());
        cm.addListener(configManager.getBundleContext(), xml);
    }

    /**
     * stop the communication.
     */
    public void stopProcess() {
        if (xStatueListener != null) {
            xStatueListener.stopProcess();
        }
    }

    /**
     * start the communication.
     */
    public void activeProcess() {
        if (xStatueListener != null) {
            xStatueListener.activeProcess();
        }
    }

    /**
     * it cleans the communication statuses vales.
     */
    public void clean() {
        // IDs are read from ConfigManager at clean time, so removal matches registration only if
        // the Xlet ID and context have not changed since init.
        ConfigManager configManager = ConfigManager.getInstance();
        if (cm != null) {
            if (xStatueListener != null) {
                cm.removeRegStatueListener(configManager.getXletID(), xStatueListener);
            }
            if (xml != null) {
                cm.removeListener(configManager.getBundleContext(), xml);
            }
            cm.unregistry(configManager.getBundleContext());
        }
    }
}
