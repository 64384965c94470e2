package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Permission values for the document server.
 */
public enum DocumentServerPermission implements SsdkPermission {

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
     * Holds the PermissionConstants key, so getName() returns "none" for NONE rather than the enum
     * name.
     */
    private DocumentServerPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
