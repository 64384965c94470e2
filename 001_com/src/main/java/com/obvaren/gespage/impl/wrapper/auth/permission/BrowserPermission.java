/*
 * Gives the SDK's name for each of the two browser access levels, through getName.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the browser.
 */
public enum BrowserPermission implements SsdkPermission {

    ALL(PermissionConstants.ALL),

    NONE(PermissionConstants.NONE);

    private final String name;

    private BrowserPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
