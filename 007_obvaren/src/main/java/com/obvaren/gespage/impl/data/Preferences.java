package com.obvaren.gespage.impl.data;

/**
 * The Xlet's preferences: the mode set by the dalp "mode" argument (held by DevicesParams) and
 * the login keyboard type (keypad_up: login and password; keypad_p: print code only).
 */
public class Preferences {

    /**
     * Nothing here sets it, so only this initial value is ever returned.
     */
    private String keyboardType = "keypad_up";

    public int getMode() {
        return DataAccessCenter.getInstance().getDeviceParams().geteTerminalMode();
    }

    public String getKeyboardType() {
        return keyboardType;
    }
}
