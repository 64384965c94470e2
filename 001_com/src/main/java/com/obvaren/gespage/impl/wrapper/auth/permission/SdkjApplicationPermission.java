/*
 * Two access levels for an SDK/J application, used as the values of MfpFunctionPermissions'
 * per-application map; getName gives the SDK's string.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of an SDK/J application.
 */
public enum SdkjApplicationPermission implements SsdkPermission {

    ALL(PermissionConstants.ALL),

    NONE(PermissionConstants.NONE);

    private final String name;

    private SdkjApplicationPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
