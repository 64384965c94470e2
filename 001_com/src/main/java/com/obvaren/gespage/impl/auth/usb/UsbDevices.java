/*
 * Keeps the names of attached USB devices in one process-wide instance, so that other code can ask
 * whether any device is currently connected.
 */
package com.obvaren.gespage.impl.auth.usb;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

public class UsbDevices {
    private static UsbDevices mInstance;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
    private Set<String> connectedDevices = new HashSet<String>();

    private UsbDevices(){
    }

    /**
     * The instance is created on the first call and the same one is returned afterward.
     */
    public static UsbDevices getInstance() {
        if (mInstance == null) {
            mInstance = new UsbDevices();
        }
        return mInstance;
    }

    /**
     * A set is used, so starting the same name twice records it only once, and a single stop
     * removes it.
     */
    public synchronized void onDeviceStarted(String deviceName) {
        Logs.info(className, "onDeviceStarted", deviceName + " attached");
        connectedDevices.add(deviceName);
    }

    public synchronized void onDeviceStopped(String deviceName) {
        Logs.info(className, "onDeviceStopped", deviceName + " detached");
        connectedDevices.remove(deviceName);
    }

    /**
     * Returns true while at least one started name has not been stopped.
     */
    public synchronized boolean isDeviceConnected() {
        return !connectedDevices.isEmpty();
    }

}
