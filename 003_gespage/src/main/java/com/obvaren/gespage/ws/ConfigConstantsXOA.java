package com.obvaren.gespage.ws;

/**
 * Configuration constants used in Gespage for XOA-enabled devices.
 */
public interface ConfigConstantsXOA {

    /** Product name. */
    String PROD_NAME = "samsung";

    /** Relative path for cocad web ressources. */
    String COCAD_COMMON_PATH = "pserver/rs/cocad";

    /** Credential ID for the product. */
    String CREDENTIAL_ID = "YOUR_CREDENTIAL_ID";

    /** Secret key for the product. */
    String CREDENTIAL_SECRET = "YOUR_CREDENTIAL_SECRET";
}
