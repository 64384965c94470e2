package com.obvaren.gespage.impl.auth.ui;

import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.event.AuthButtonPressedEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen requests to switch screen
 */
public enum SystemScreenRequest {
    /**
     * Show screen for initial wait state
     */
    REQ_SHOW_INITIAL_WAITING,
    /**
     * Show screen for set up
     */
    REQ_SHOW_SETUP,
    /**
     * Show screen for association
     */
    REQ_SHOW_ASSOCIATION,
    /**
     * Start service (CoCAD) initial setting
     */
    REQ_COCAD_INIT,
    /**
     * Show login root screen
     */
    REQ_SHOW_LOGIN_ROOT,
    /**
     * Show screen when system started
     */
    REQ_SHOW_SYSTEM_STARTED,
    /**
     * Show screen when cancel login succeeded
     */
    REQ_SHOW_LOGIN_CANCEL_SUCCEEDED,
    /**
     * Show screen when login failed
     */
    REQ_SHOW_LOGIN_FAILED,
    /**
     * Show screen when log out succeeded
     */
    REQ_SHOW_LOGOUT_SUCCEEDED,
    /**
     * Show screen when login started
     */
    REQ_SHOW_LOGIN_STARTED,
    /**
     * Show screen when cancel login started
     */
    REQ_SHOW_LOGIN_CANCEL_STARTED,
    /**
     * Show screen when login succeeded
     */
    REQ_SHOW_LOGIN_SUCCEEDED,
    /**
     * Show screen when log out failed
     */
    REQ_SHOW_LOGOUT_FAILED,
    /**
     * Show screen when log out started
     */
    REQ_SHOW_LOGOUT_STARTED,
    /**
     * Show screen when canceling log out
     */
    REQ_SHOW_LOGOUT_CANCEL,
    /**
     * Show screen when login restricted
     */
    REQ_SHOW_LOGIN_RESTRICTED;

    /**
     * A state mapped to null, or missing, yields a null request, which callers treat as nothing to
     * show; LOGIN is null so the login screen needs a trigger.
     */
    private final static Map<AuthServiceState.STATE, SystemScreenRequest> mReqMapFromState = new HashMap<AuthServiceState.STATE, SystemScreenRequest>() {
        {
            put(AuthServiceState.STATE.INITIAL_WAIT,
                    SystemScreenRequest.REQ_SHOW_INITIAL_WAITING);
            put(AuthServiceState.STATE.LOGOUT, SystemScreenRequest.REQ_SHOW_LOGIN_ROOT);
            put(AuthServiceState.STATE.LOGIN_OPERATING,
                    SystemScreenRequest.REQ_SHOW_LOGIN_STARTED);
            put(AuthServiceState.STATE.LOGIN_CANCEL,
                    SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_STARTED);
            put(AuthServiceState.STATE.LOGIN, null);
            put(AuthServiceState.STATE.LOGOUT_OPERATING,
                    SystemScreenRequest.REQ_SHOW_LOGOUT_STARTED);
            put(AuthServiceState.STATE.LOGOUT_CANCEL,
                    SystemScreenRequest.REQ_SHOW_LOGOUT_CANCEL);
            put(AuthServiceState.STATE.LOGIN_RESTRICT,
                    SystemScreenRequest.REQ_SHOW_LOGIN_RESTRICTED);
        }
    };

    /**
     * Trigger-specific overrides; only LOGOUT and LOGIN have any, and a state or trigger not
     * listed falls back to the state-only map.
     */
    private final static Map<AuthServiceState.STATE, Map<AuthServiceState.TRIGGER, SystemScreenRequest>> mStateTriggerReqMap = new HashMap<AuthServiceState.STATE, Map<AuthServiceState.TRIGGER, SystemScreenRequest>>() {
        {
            put(AuthServiceState.STATE.LOGOUT, new HashMap<AuthServiceState.TRIGGER, SystemScreenRequest>() {
                {
                    put(AuthServiceState.TRIGGER.SYSTEM_STARTED,
                            SystemScreenRequest.REQ_COCAD_INIT);
                    put(AuthServiceState.TRIGGER.LOGIN_FAILED,
                            SystemScreenRequest.REQ_SHOW_LOGIN_FAILED);
                    put(AuthServiceState.TRIGGER.LOGIN_CANCELLED,
                            SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_SUCCEEDED);
                    put(AuthServiceState.TRIGGER.USER_LOGOUT,
                            SystemScreenRequest.REQ_SHOW_LOGOUT_SUCCEEDED);
                }
            });

            put(AuthServiceState.STATE.LOGIN, new HashMap<AuthServiceState.TRIGGER, SystemScreenRequest>() {
                {
                    put(AuthServiceState.TRIGGER.USER_LOGIN,
                            SystemScreenRequest.REQ_SHOW_LOGIN_SUCCEEDED);
                    put(AuthServiceState.TRIGGER.LOGOUT_FAILED,
                            SystemScreenRequest.REQ_SHOW_LOGOUT_FAILED);
                }
            });
        }
    };

    /**
     * Only LOGIN has a request; any other button type gives null.
     */
    private final static HashMap<AuthButtonPressedEvent.BUTTON_TYPE, SystemScreenRequest> mReqMapFromButtonType = new HashMap<AuthButtonPressedEvent.BUTTON_TYPE, SystemScreenRequest>() {
        {
            put(AuthButtonPressedEvent.BUTTON_TYPE.LOGIN,
                    SystemScreenRequest.REQ_SHOW_LOGIN_ROOT);
        }
    };

    /**
     * Create request from state
     * 
     * @param state
     *                  Service state
     * @return request
     */
    public static SystemScreenRequest createRequest(AuthServiceState.STATE state) {

        return mReqMapFromState.get(state);
    }

    /**
     * Create request from state and trigger
     * 
     * @param state
     *                  service state
     * @param trigger
     *                  trigger
     * @return request
     */
    public static SystemScreenRequest createRequest(AuthServiceState.STATE state,
            AuthServiceState.TRIGGER trigger) {

        // No trigger means only the state decides, e.g. LOGOUT with null trigger gives
        // REQ_SHOW_LOGIN_ROOT.
        if (trigger == null)
            return mReqMapFromState.get(state);

        // Example: LOGIN with USER_LOGIN gives REQ_SHOW_LOGIN_SUCCEEDED, while LOGIN with an
        // unlisted trigger falls back to null.
        if (!mStateTriggerReqMap.containsKey(state)
                || !mStateTriggerReqMap.get(state).containsKey(trigger)) {
            return mReqMapFromState.get(state);
        } else {
            return mStateTriggerReqMap.get(state).get(trigger);
        }
    }

    /**
     * Create screen request from button type
     * 
     * @param type
     *                  button type
     * @return  request
     */
    public static SystemScreenRequest createRequest(AuthButtonPressedEvent.BUTTON_TYPE type) {
        return mReqMapFromButtonType.get(type);
    }
}
