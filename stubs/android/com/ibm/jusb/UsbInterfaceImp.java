/* Stand-in for the javax.usb host implementation's interface class (not served by a registry): only what the app calls. */
package com.ibm.jusb;

import javax.usb.UsbException;

/** A USB interface of the host's javax.usb implementation; there is no USB host stack here. */
public class UsbInterfaceImp {

    public void reset() throws UsbException {
        throw new UsbException("no javax.usb host implementation");
    }
}
