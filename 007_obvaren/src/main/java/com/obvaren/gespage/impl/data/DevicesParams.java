package com.obvaren.gespage.impl.data;

/**
 * Per-device runtime state (plain-Java copy of the Android app's DevicesParams, with the members
 * the Xlet uses, plus the Xlet's id and the device mode name).
 */
public class DevicesParams {

    /**
     * The dalp "mode" argument: 1 turns the status poll off (see TimerManager).
     */
    private int eTerminalMode = 0;
    private String versionFirmware = "";
    private boolean isDevicePaused = false;
    private String xletId = "";
    /**
     * The device mode name; "printer" skips the end of the copy session at logout.
     */
    private String mode = "";

    /**
     * The default 0, like any value other than 1, leaves the status poll on.
     */
    public int geteTerminalMode() {
        return eTerminalMode;
    }

    public void seteTerminalMode(int eTerminalMode) {
        this.eTerminalMode = eTerminalMode;
    }

    public boolean isIsDevicePaused() {
        return isDevicePaused;
    }

    public void setIsDevicePaused(boolean isDevicePaused) {
        this.isDevicePaused = isDevicePaused;
    }

    public String getVersionFirmware() {
        return versionFirmware;
    }

    public void setVersionFirmware(String versionFirmware) {
        this.versionFirmware = versionFirmware;
    }

    public String getXletId() {
        return xletId;
    }

    public void setXletId(String xletId) {
        this.xletId = xletId;
    }

    /**
     * Empty by default, which is never "printer", so logout ends the copy session unless the mode
     * says otherwise.
     */
    public String getMode() {
        return mode;
    }
}
