/*
 * Routes a click from one authentication panel button, chosen by the type string fixed at
 * construction, either to a soft keyboard or to the registered IAuthenticateListener. The login
 * and password buttons open a SoftKeyboard on the host screen, and an AuthenticateKeyListener
 * built around this object receives its keys. The admin, public and connect buttons call the
 * listener directly, so setAlistener must be called before any of those clicks.
 */
package com.obvaren.gespage.impl.listeners.actions;

import com.obvaren.gespage.impl.data.AppContext;
import com.obvaren.gespage.impl.data.Preferences;
import com.obvaren.gespage.interfaces.listeners.IAuthenticateListener;
import com.obvaren.gespage.manager.ScreenManager;

import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.SoftKeyboardOpenException;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;

public class AuthenticateActionListener implements ActionListener {

    private String className;

    private String type;

    private IAuthenticateListener alistener;

    private AppContext dac;

    public AuthenticateActionListener(String type) {
        // Builds a log tag from the simple class name, for example "[AuthenticateActionListener]",
        // by keeping the text after the last dot of the full name.
        className = new StringBuffer().append("[").append(this.getClass()
                .getName().substring(
                        this.getClass().getName().lastIndexOf(".") + 1))
                .append("]").toString();
        this.type = "";
        dac = AppContext.getInstance();
        this.type = type;
    }

    /*
     * *******************************************************
     * Getters / Setters
     * *******************************************************
     */
    public void setAlistener(IAuthenticateListener alistener) {
        this.alistener = alistener;
    }

    public IAuthenticateListener getAlistener() {
        return alistener;
    }

    public String getType() {
        return type;
    }

    /*
     * *******************************************************
     * Functions
     * *******************************************************
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each constant is compared with equals against the type, so a null or unknown type
        // matches no branch and the click does nothing.
        if ("LOGIN_BUTTON".equals(type)) {
            displayKeyboard("getAuthenticateButtonLogin", "loginBtn", false);
        } else if ("PASSWORD_BUTTON".equals(type)) {
            // The password keyboard is labelled "pwdBtn" unless the preferred keyboard type is
            // "keypad_p", in which case it is labelled "prinBtn"; its typed text is always masked.
            String displayType = "pwdBtn";
            Preferences dp = dac.getPreferences();
            if ("keypad_p".equals(dp.getKeyboardType())) {
                displayType = "prinBtn";
            }
            displayKeyboard("getAuthenticateButtonPassword", displayType, true);
        } else if ("ADMIN_BUTTON".equals(type)) {
            alistener.fireEventAdmin();
        } else if ("PUBLIC_BUTTON".equals(type)) {
            alistener.fireEventPublicButton();
        } else if ("CONNECT_BUTTON".equals(type)) {
            // The connect button always reports true to the listener.
            alistener.fireEventConnect(true);
        }

    }

    /**
     * Display a software keyboard.
     * @param typeKeyboard password or login keyboard
     * @param dspBtn button from our panel currently displayed
     * @param isMasked Should the text typed be masked ?
     */
    private void displayKeyboard(String typeKeyboard, String dspBtn, boolean isMasked) {
        SoftKeyboard sk;
        String mn = "displayKeyboard";

        // The keyboard starts with empty text, shows dspBtn as its label and takes its style from
        // the display settings.
        sk = new SoftKeyboard(ScreenManager.getInstance().getHost(), new Text(dspBtn), "", 64, dac
                .getDisplaySettings().getKeyboardStyle(), isMasked);
        sk.addKeyListener(new AuthenticateKeyListener(this));
        try {
            sk.show();
        } catch (SoftKeyboardOpenException e) {
            // If the keyboard cannot open, the error is logged with the keyboard type and method
            // name, and the click has no other effect.
            com.obvaren.gespage.log.Logs.error(className, typeKeyboard + " - " + mn, e.getMessage());
            e.printStackTrace();
        }
    }
}
