/*
 * Lazily created singleton holding one ComManager, one ServletListener and one
 * ServletMessageListener for the whole Xlet. init() adds a status listener for the bundle's target
 * id, registers the Xlet's context, then adds the message listener; clean() removes both listeners
 * and unregisters the context. Both read the context from XletManager and the id from
 * ServletConfig, so those must be ready before init().
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.listeners.ServletListener;
import com.obvaren.gespage.impl.listeners.ServletMessageListener;
import com.obvaren.gespage.log.Logs;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * The Xlet-side twin of the card-reader bundle's CommunicationManager: registers the Xlet with
 * the device's ComManager, watches the bundle (ServletListener) and receives its messages
 * (ServletMessageListener).
 */
public class CommunicationManager {

    private static CommunicationManager instance = null;
    private String className = "[CommunicationManager]";

    private ComManager cm;
    private ServletListener servletListener;
    private ServletMessageListener sml;

    private CommunicationManager() {
        cm = ComManager.getInstance();
        servletListener = new ServletListener();
        sml = new ServletMessageListener();
    }

    /**
     * Synchronized so two threads calling it first cannot each create a manager with its own
     * listeners.
     */
    public static synchronized CommunicationManager getInstance() {
        if (instance == null) {
            instance = new CommunicationManager();
        }
        return instance;
    }

    public void init() {
        Logs.info(className, "init", "servlet: " + ServletConfig.getInstance().getTargetId());
        XletContext context = XletManager.getInstance().getContext();
        cm.addRegStatueListener(ServletConfig.getInstance().getTargetId(), servletListener);
        cm.registry(context);
        cm.addListener(context, sml);
    }

    public void clean() {
        XletContext context = XletManager.getInstance().getContext();
        cm.removeRegStatueListener(ServletConfig.getInstance().getTargetId(), servletListener);
        cm.removeListener(context, sml);
        cm.unregistry(context);
    }
}
