package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Kind of permission types.
 */
public interface SsdkPermission {

    /**
     * Returns the name of the permission.
     * @return The name of the permission.
     */
    public String getName();
}
