/*
 * Holds the three string extras of an external authentication request as immutable values. A
 * request is built either directly or from an intent's extras.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.data;

import android.os.Bundle;

/**
 * A request of the SDK to authenticate a job that comes from outside the panel (extras
 * REQUEST_ID, SUPPLICANT_REQ_APP, SUPPLICANT_TERM_TYPE).
 */
public class ExtLoginRequest {

    private final String mRequestID;
    private final String mSupplicantReqApp;
    private final String mSupplicantTermType;

    public ExtLoginRequest(String requestID, String supplicantReqApp, String supplicantTermType) {
        mRequestID = requestID;
        mSupplicantReqApp = supplicantReqApp;
        mSupplicantTermType = supplicantTermType;
    }

    /**
     * With no extras at all, every field is null; a key missing from the bundle likewise gives
     * null, but only for that field.
     */
    public static ExtLoginRequest fromExtras(Bundle extras) {
        if (extras == null) {
            return new ExtLoginRequest(null, null, null);
        }
        return new ExtLoginRequest(extras.getString("REQUEST_ID"), extras.getString("SUPPLICANT_REQ_APP"),
                extras.getString("SUPPLICANT_TERM_TYPE"));
    }

    public String getRequestID() {
        return mRequestID;
    }

    public String getSupplicantReqApp() {
        return mSupplicantReqApp;
    }

    public String getSupplicantTermType() {
        return mSupplicantTermType;
    }
}
