package com.obvaren.gespage.impl.wrapper.auth.data;

import android.os.Bundle;

/**
 * Who is logged in on the device, as the SDK's auth state notice tells (extras LOGIN_STATUS with
 * the constant name, USER_ID).
 */
public class AuthState {

    public enum LOGIN_STATUS {
        LOGIN, LOGOUT
    }

    private final LOGIN_STATUS mLoginStatus;
    private final String mUserId;

    public AuthState(LOGIN_STATUS loginStatus, String userId) {
        mLoginStatus = loginStatus;
        mUserId = userId;
    }

    /** A missing or unknown status counts as LOGOUT. */
    public static AuthState fromExtras(Bundle extras) {
        LOGIN_STATUS status = LOGIN_STATUS.LOGOUT;
        String userId = null;
        if (extras != null) {
            // The user id is read whatever the status, so a LOGOUT may carry one. It may also be
            // null.
            userId = extras.getString("USER_ID");
            // The comparison starts from the LOGIN side, so a null or unknown status stays LOGOUT
            // without an exception.
            if (LOGIN_STATUS.LOGIN.name().equals(extras.getString("LOGIN_STATUS"))) {
                status = LOGIN_STATUS.LOGIN;
            }
        }
        return new AuthState(status, userId);
    }

    public LOGIN_STATUS getLoginStatus() {
        return mLoginStatus;
    }

    public String getUserId() {
        return mUserId;
    }
}
