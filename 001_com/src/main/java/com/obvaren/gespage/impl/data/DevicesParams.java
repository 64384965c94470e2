/*
 * Mutable holder for device-level state: firmware version, the card currently connected, a paused
 * flag, a device token and a terminal mode. clean resets every field except the terminal mode.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;

public class DevicesParams {
    private String className = getClass().getSimpleName();

    /**
     * Starts at 0 and is not touched by clean, so it survives between users.
     */
    private int eTerminalMode = 0;
    private String versionFirmware = "";

    /**
     * Strings default to empty rather than null, and clean restores that same empty value.
     */
    private String currentConnectedCard = "";
    private boolean isDevicePaused = false;

    private String deviceToken = "";
    
    public String getDeviceToken() { return deviceToken; }

    /**
     * A note, without the token value, is written to the info log on every change.
     */
    public void setDeviceToken(String deviceToken) {

        Logs.info(className,"setDeviceToken" , "device token changed");
        this.deviceToken = deviceToken;
    }

    public String getCurrentConnectedCard() { return currentConnectedCard; }

    public void setCurrentConnectedCard(String currentConnectedCard) {
        this.currentConnectedCard = currentConnectedCard;
    }

    public int geteTerminalMode() {
        return eTerminalMode;
    }

    public void seteTerminalMode(int eTerminalMode) {
        this.eTerminalMode = eTerminalMode;
    }

    /**
     * The getter name repeats the "is" of the field name, so it reads isIsDevicePaused.
     */
    public boolean isIsDevicePaused() { return isDevicePaused; }

    public void setIsDevicePaused(boolean isDevicePaused) {
        this.isDevicePaused = isDevicePaused;
    }

    public String getVersionFirmware() {
        return versionFirmware;
    }
    public void setVersionFirmware(String versionFirmware) {
        this.versionFirmware = versionFirmware;
    }

    public void clean() {
        versionFirmware = "";
        currentConnectedCard = "";
        isDevicePaused = false;
        deviceToken = "";
    }
}
