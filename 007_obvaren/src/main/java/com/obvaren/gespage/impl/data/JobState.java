package com.obvaren.gespage.impl.data;

/**
 * Whether the Xlet is paused (held by DevicesParams).
 */
public class JobState {

    public boolean isPaused() {
        // Read on every call, so a pause set in DevicesParams shows at once.
        return DataAccessCenter.getInstance().getDeviceParams().isIsDevicePaused();
    }
}
