package com.obvaren.gespage.impl.data;

/**
 * How the panel shows the Xlet's controls.
 */
public class DisplaySettings {

    /**
     * Always 0, so every panel gets the same keyboard style.
     */
    public int getKeyboardStyle() {
        return 0;
    }
}
