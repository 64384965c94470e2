package com.obvaren.gespage.manager;

import jp.co.velralio.dsdk.panel.LED;

/**
 * Turns the lamps of the operation panel on and off.
 */
public class LedManager {

    private static final LedManager instance = new LedManager();

    public static LedManager getInstance() {
        return instance;
    }

    public void setLed(LED.Type type, LED.Operation operation) {
        // A static platform call; this instance holds no state.
        LED.operate(type, operation);
    }
}
