package com.obvaren.gespage.impl.wrapper.auth.custom.logic.data;

import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;

/**
 * The answer to an ExtLoginRequest: who the job belongs to and what it may use. Serial id, fax
 * number and billing code are not known to this application and stay null.
 */
public class ExtLoginResponse {

    private final String mRequestId;
    private final boolean mResult;
    private final String mUserId;
    private final String mUserName;
    private final String mDisplayName;
    private final String mPassword;
    private final String mEmail;
    private final MfpFunctionPermissions mMfpFunctionPermissions;

    public ExtLoginResponse(String requestId, boolean result, String userId, String userName, String displayName,
            String password, String email, MfpFunctionPermissions mfpFunctionPermissions) {
        // Values are stored as given, unchecked, so any of them may be null.
        mRequestId = requestId;
        mResult = result;
        mUserId = userId;
        mUserName = userName;
        mDisplayName = displayName;
        mPassword = password;
        mEmail = email;
        mMfpFunctionPermissions = mfpFunctionPermissions;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public boolean getResult() {
        return mResult;
    }

    /** The error of a refused request; none is named beyond the result itself. */
    public String getError() {
        return null;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Always null whatever was passed in, as are the fax number, billing code and its label.
     */
    public String getSerialId() {
        return null;
    }

    public String getFaxNumber() {
        return null;
    }

    public String getBillingCode() {
        return null;
    }

    public String getBillingCodeLabel() {
        return null;
    }

    /**
     * Returned as held; every caller gets the same permissions object.
     */
    public MfpFunctionPermissions getMfpFunctionPermissions() {
        return mMfpFunctionPermissions;
    }
}
