/*
 * On each typed key, forwards the soft keyboard's whole text to the login or password handler of
 * the authenticate listener, picked by the action listener's type.
 */
package com.obvaren.gespage.impl.listeners.actions;

import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

/**
 * Hands the text typed on the login or password soft keyboard to the authenticate listener.
 */
public class AuthenticateKeyListener implements KeyListener {

    private AuthenticateActionListener actionListener;

    public AuthenticateKeyListener(AuthenticateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void keyTyped(KeyEvent e) {
        String text = ((SoftKeyboard) e.getSource()).getText();
        // Any type other than LOGIN_BUTTON or PASSWORD_BUTTON drops the text; the event source
        // must be a SoftKeyboard or the cast throws ClassCastException.
        if ("LOGIN_BUTTON".equals(actionListener.getType())) {
            actionListener.getAlistener().fireEventLogin(text);
        } else if ("PASSWORD_BUTTON".equals(actionListener.getType())) {
            actionListener.getAlistener().fireEventPassword(text);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
