package com.obvaren.gespage.impl.auth.usb.driver;

/**
 * A read from the card reader failed; the code in the message tells which step.
 */
public class DeviceException extends Exception {
    private static final long serialVersionUID = 1L;

    public DeviceException(String message, int errorCode) {
        // The code survives only inside the message text, not as a field.
        super(message + " (code " + errorCode + ")");
    }
}
