/*
 * Gives the SDK's name for each of the two scanner access levels, through getName.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the scanner.
 */
public enum ScannerPermission implements SsdkPermission {

    ALL(PermissionConstants.ALL),

    NONE(PermissionConstants.NONE);

    private final String name;

    private ScannerPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
