package com.obvaren.gespage.impl.wrapper.auth.custom.ui.data;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The state of the SDK's authentication service and the trigger that led to it, as sent in the
 * STATE and TRIGGER extras (constant names).
 */
public class AuthServiceState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The constant names must match the STATE strings the SDK sends. A renamed constant makes that
     * state read as INITIAL_WAIT.
     */
    public enum STATE {
        INITIAL_WAIT, LOGOUT, LOGIN_OPERATING, LOGIN_CANCEL, LOGIN, LOGOUT_OPERATING, LOGOUT_CANCEL, LOGIN_RESTRICT
    }

    public enum TRIGGER {
        SYSTEM_STARTED, LOGIN_FAILED, LOGIN_CANCELLED, USER_LOGOUT, USER_LOGIN, LOGOUT_FAILED
    }

    private final STATE mState;
    private final TRIGGER mTrigger;

    public AuthServiceState(STATE state, TRIGGER trigger) {
        mState = state;
        mTrigger = trigger;
    }

    /**
     * Reads the STATE and TRIGGER extras; a missing or unknown state is INITIAL_WAIT, a missing or
     * unknown trigger null.
     */
    public static AuthServiceState fromExtras(Bundle extras) {
        STATE state = STATE.INITIAL_WAIT;
        TRIGGER trigger = null;
        if (extras != null) {
            try {
                // valueOf throws on a missing extra (null) and on an unknown name. Both cases fall
                // back to INITIAL_WAIT.
                state = STATE.valueOf(extras.getString("STATE"));
            } catch (RuntimeException e) {
                state = STATE.INITIAL_WAIT;
            }
            try {
                // The trigger follows the same rule, so callers must allow for a null trigger.
                trigger = TRIGGER.valueOf(extras.getString("TRIGGER"));
            } catch (RuntimeException e) {
                trigger = null;
            }
        }
        return new AuthServiceState(state, trigger);
    }

    public STATE getState() {
        return mState;
    }

    public TRIGGER getTrigger() {
        return mTrigger;
    }
}
