package com.obvaren.gespage.ws;

/**
 * List of return codes for JSON.
 */
public class JSONReturnCode {

    /** The request has succeeded. */
    public static final String OK = "200";
    /** The server successfully processed the request, but is not returning any content. */
    public static final String NO_CONTENT = "204";
    /** This status code is similar to 403 Forbidden, but specifically for use when authentication is required and has failed. */
    public static final String UNAUTHORIZED = "401";
    /** Payment required. */
    public static final String HTTP_PAYMENT_REQUIRED = "402";
    /** The server understood the request, but is refusing to fulfill it. */
    public static final String FORBIDDEN = "403";
    /** The requested resource could not be found but may be available again in the future. */
    public static final String NOT_FOUND = "404";
    /** Server need a password. */
    public static final String PASSWORD_REQUIRED = "406";
    /** Server need a pin. */
    public static final String PIN_REQUIRED = "407";
    /** Indicates that the request could not be processed because of conflict in the request. */
    public static final String CONFLICT = "409";
    /** Wrong pwd and card code. */
    public static final String WRONG_PWD_CARD_P = "410";
    /** Wrong pin and card code */
    public static final String WRONG_PIN_CARD_N = "411";
    /** Copy in progress, retry later. */
    public static final String COPY_IN_PROGRESS = "420";
    /** Unknown device token. */
    public static final String INVALID_DEVICE_TOKEN = "490";
    /** Error. */
    public static final String NOT_OK = "-1";
    /** CoCaD error. */
    public static final String INTERNAL_SERVER_ERROR = "500";
    /** Last authentication has failed. */
    public static final String AUTHENTICATION_FAILED = "503";
    /** The gateway has timed out. */
    public static final String GATEWAY_TIMEOUT = "504";

    /**
     * @param returnCode to be checked
     * @return true if return code indicates a failed authentication
     */
    public static boolean isAuthenticationFailed(String returnCode) {

        // A null or unknown code gives false, because equals is called on the constants. The list
        // includes 490 and 500 as well as the login-specific codes.
        if (JSONReturnCode.UNAUTHORIZED.equals(returnCode) || JSONReturnCode.NOT_FOUND.equals(returnCode) || JSONReturnCode.PASSWORD_REQUIRED.equals(returnCode) || JSONReturnCode.PIN_REQUIRED.equals(returnCode) || JSONReturnCode.CONFLICT.equals(returnCode) || JSONReturnCode.WRONG_PWD_CARD_P.equals(returnCode) || JSONReturnCode.WRONG_PIN_CARD_N.equals(returnCode) || JSONReturnCode.INVALID_DEVICE_TOKEN.equals(returnCode) || JSONReturnCode.INTERNAL_SERVER_ERROR.equals(returnCode)
                || JSONReturnCode.AUTHENTICATION_FAILED.equals(returnCode)) {
            return true;
        }

        // Codes such as 200, 402, 420, 504 and -1 are not counted as authentication failures.
        return false;
    }
}
