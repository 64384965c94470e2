package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Permission values for a certificate user.
 */
public enum CertificateUserPermission implements SsdkPermission {

    /**
     * Allows the user to execute the function.
     */
    ALL(PermissionConstants.ALL),

    /**
     * Prohibits the user from executing the function.
     */
    NONE(PermissionConstants.NONE);

    private final String name;

    /**
     * The stored name is the key from PermissionConstants, e.g. "all" for ALL, not the constant's
     * own name.
     */
    private CertificateUserPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
