package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.data.DisplayInfo;

/**
 * Holds the display information of the panel area given to the Xlet.
 */
public class DisplayManager {

    private static final DisplayManager instance = new DisplayManager();

    /**
     * One DisplayInfo for the Xlet's whole life, shared by every caller.
     */
    private final DisplayInfo displayInfo = new DisplayInfo();

    public static DisplayManager getInstance() {
        return instance;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    /**
     * The screen is drawn anew (at logout): no redraw is pending any more.
     */
    public void reset() {
        displayInfo.setRefresh(false);
    }
}
