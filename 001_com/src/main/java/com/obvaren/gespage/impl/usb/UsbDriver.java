/*
 * Driver contract, called in the order init with device and connection, then open, then close.
 */
package com.obvaren.gespage.impl.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public interface UsbDriver {
    void init(UsbDevice device, UsbDeviceConnection connection);

    void open();

    void close();
}
