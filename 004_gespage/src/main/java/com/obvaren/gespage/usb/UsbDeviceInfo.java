/*
 * Wraps a USB device so that its string form, used in log lines, shows the descriptor's vendor id,
 * product id and device release number in hex.
 */
package com.obvaren.gespage.usb;

import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.util.UsbUtil;

/**
 * Describes a USB device for the log.
 */
public class UsbDeviceInfo {
    private UsbDevice device;

    public UsbDeviceInfo(UsbDevice device) {
        this.device = device;
    }

    public String toString() {
        UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();
        // The descriptor is read again on each call, not kept from construction.
        return "vendor: " + UsbUtil.toHexString(descriptor.idVendor()) + ", product: " + UsbUtil.toHexString(descriptor.idProduct())
                + ", bcdDevice: " + UsbUtil.toHexString(descriptor.bcdDevice());
    }
}
