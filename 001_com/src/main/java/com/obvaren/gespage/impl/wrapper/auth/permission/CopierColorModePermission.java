/*
 * Gives the SDK's name for each of the five copier colour modes; MfpFunctionPermissions maps each
 * mode to a Boolean.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * A colour mode of the copier.
 */
public enum CopierColorModePermission implements SsdkPermission {

    MONOCHRO(PermissionConstants.MONOCHRO),

    FULLCOLOR(PermissionConstants.FULL_COLOR),

    AUTOCOLOR(PermissionConstants.AUTO_COLOR),

    SINGLECOLOR(PermissionConstants.SINGLE_COLOR),

    TWOCOLOR(PermissionConstants.TWO_COLOR);

    /**
     * This field, not name(), holds the SDK string; FULLCOLOR's comes from FULL_COLOR, so use
     * getName when talking to the SDK.
     */
    private final String name;

    private CopierColorModePermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
