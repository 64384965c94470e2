/*
 * Holds the server address, port and SSL choice from the setup screen, set once in the constructor
 * and read through getters.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.data;

/**
 * The server settings typed on the setup screen.
 */
public class SetupRequestInput {

    private final String mServerIP;
    /**
     * Kept as typed text; nothing here parses it or checks that it is a number.
     */
    private final String mServerPort;
    private final boolean mSsl;

    public SetupRequestInput(String serverIP, String serverPort, boolean ssl) {
        mServerIP = serverIP;
        mServerPort = serverPort;
        mSsl = ssl;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public String getServerPort() {
        return mServerPort;
    }

    public boolean isSsl() {
        return mSsl;
    }
}
