package com.obvaren.gespage.impl.auth.usb.driver;

/**
 * A read from the card reader failed; the code tells which step.
 */
public class DeviceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public DeviceException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
