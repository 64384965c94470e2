package com.obvaren.license.enumeration;

/**
 * Façon dont une licence est lié à un produit.
 * 
 *
 */
public enum GpeLicenseWay {

    /**
     * Aucune licence.
     */
    UNLICENSED,
    /**
     * Licence par device.
     */
    DEVICE,
    /**
     * Licence global.
     */
    GLOBAL

}
