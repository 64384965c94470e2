package com.obvaren.gespage.impl.data;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.xlet.UnavailableContainerException;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * Size of the panel area given to the Xlet, and whether the screen must be drawn again (after
 * the device wakes up).
 */
public class DisplayInfo {

    private int width;
    private int height;
    private boolean refresh;

    /**
     * Without a container the size falls back to 0 by 0, so callers must handle a zero-sized area.
     * init leaves refresh unchanged.
     */
    public void init(XletContext context) {
        try {
            Component container = context.getContainer();
            width = container.getWidth();
            height = container.getHeight();
        } catch (UnavailableContainerException e) {
            width = 0;
            height = 0;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
