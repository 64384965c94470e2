/*
 * Gives the SDK's name for each of the two fax access levels, through getName.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the fax.
 */
public enum FaxPermission implements SsdkPermission {

    ALL(PermissionConstants.ALL),

    NONE(PermissionConstants.NONE);

    private final String name;

    private FaxPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
