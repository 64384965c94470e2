package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the printer: all colour modes, black and white only, or none.
 */
public enum PrinterPermission implements SsdkPermission {

    ALL(PermissionConstants.ALL),

    /**
     * This name is the same PermissionConstants value as the MONOCHRO colour mode.
     */
    MONOCHRO(PermissionConstants.MONOCHRO),

    NONE(PermissionConstants.NONE);

    private final String name;

    private PrinterPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
