/*
 * Holds the client library version string, which getVersion returns and main prints after an
 * "aaa-client ver." prefix.
 */
package com.velralio.auth;

public class Version {

    private static final String VERSION= "2.0.4";

    public static void main(String[] args) {
        System.out.println("aaa-client ver. " + getVersion());
    }

    public static String getVersion() {
        return VERSION;
    }

}
