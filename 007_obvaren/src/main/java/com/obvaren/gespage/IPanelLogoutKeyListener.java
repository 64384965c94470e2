/*
 * Reacts only to presses of the panel's logout key: it logs whether a user is logged in and, if
 * one is, logs them out through the LoginManager singleton; typed and released events are ignored.
 */
package com.obvaren.gespage;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.LoginManager;

import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

/**
 * The panel's logout key logs the user out.
 */
public class IPanelLogoutKeyListener implements KeyListener {

    private GespageXlet xlet;

    public IPanelLogoutKeyListener(GespageXlet xlet) {
        this.xlet = xlet;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.KEY_LOGOUT) {
            LoginManager lm = LoginManager.getInstance();
            Logs.info(GespageXlet.getClassName(xlet), "logout key", "logged: " + lm.isLogged());
            if (lm.isLogged()) {
                lm.logout();
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }
}
