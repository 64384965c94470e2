/*
 * Stand-in for the printer's SDK service (a host that can't be had here): the device-side program
 * that starts an authentication application, answers its requests and sends it the device's
 * events, all as broadcasts. Only what the app sends and listens for.
 */
package jp.co.velralio.isdk.sdkservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK service of one device, living in the application's process. {@link #start()} listens
 * for the application's requests: the ordered lock requests (power mode, offline, panel, logout)
 * answer RESULT=true (false for the power mode while it is refused); REQ_LOGIN and REQ_LOGOUT
 * answer SYS_RES_LOGIN/SYS_RES_LOGOUT and move the auth service state; GET_AUTH_SERVICE_STATE
 * answers the state; the HDD and tracking queries are answered; every request is recorded. The
 * send methods are the device's side: asking the authentication kind, lifting the display
 * restriction, state changes, tracking requests, the automatic logout.
 */
public class SdkService {

    private static final String PKG = "jp.co.velralio.isdk.sdkservice.";
    public static final String APP_CMD_PERMISSION = PKG + "common.SdkService.APP_CMD_PERMISSION";
    public static final String APP_EVENT_PERMISSION = PKG + "common.SdkService.APP_EVENT_PERMISSION";
    public static final String UI_CMD_PERMISSION = PKG + "auth.CUSTOM_UI_CMD_PERMISSION";
    public static final String UI_EVENT_PERMISSION = PKG + "auth.CUSTOM_UI_EVENT_PERMISSION";
    public static final String LOGIC_CMD_PERMISSION = PKG + "auth.CUSTOM_LOGIC_CMD_PERMISSION";
    public static final String LOGIC_EVENT_PERMISSION = PKG + "auth.CUSTOM_LOGIC_EVENT_PERMISSION";
    public static final String TRACKING_CMD_PERMISSION = PKG + "auth.CUSTOM_TRACKING_CMD_PERMISSION";
    public static final String TRACKING_EVENT_PERMISSION = PKG + "auth.CUSTOM_TRACKING_EVENT_PERMISSION";

    public static final String ASK_CUSTOM_AUTH_KIND = PKG + "auth.custom.SYS_ASK_CUSTOM_AUTH_KIND";
    public static final String RESTRICT_DISP_AUTH_SCREEN = PKG + "auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
    public static final String AUTH_SERVICE_STATE_CHANGED = PKG + "auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED";
    public static final String AUTH_STATE_CHANGED = PKG + "auth.SYS_NOTIFY_AUTH_STATE_CHANGED";
    private static final String EXT_LIMIT = PKG + "auth.extlimit.ExtLimitManager.";
    public static final String SET_PERMISSIONS_REQUEST = EXT_LIMIT + "SET_PERMISSIONS_REQUEST";

    /** Ordered requests answered with RESULT=true, each under the permission it is sent with. */
    private static final String[][] LOCKS = {
            {PKG + "system.PowerMode.LOCK_POWER_MODE", APP_CMD_PERMISSION},
            {PKG + "system.OfflineManager.LOCK_OFFLINE", APP_CMD_PERMISSION},
            {PKG + "panel.LOCK_PANEL_STATE", APP_CMD_PERMISSION},
            {PKG + "auth.LOCK_LOGOUT", APP_CMD_PERMISSION},
            {EXT_LIMIT + "SET_USER_PERMISSIONS", TRACKING_CMD_PERMISSION},
    };

    /** Requests that are only recorded (the device's own reaction is not rebuilt). */
    private static final String[][] RECORDED = {
            {PKG + "system.PowerMode.UNLOCK_POWER_MODE", APP_CMD_PERMISSION},
            {PKG + "system.OfflineManager.UNLOCK_OFFLINE", APP_CMD_PERMISSION},
            {PKG + "panel.UNLOCK_PANEL_STATE", APP_CMD_PERMISSION},
            {PKG + "panel.REQ_PANEL_STATE_REQUEST", APP_CMD_PERMISSION},
            {PKG + "auth.UNLOCK_LOGOUT", APP_CMD_PERMISSION},
            {PKG + "auth.custom.NOTIFY_CUSTOM_AUTH_READY", UI_CMD_PERMISSION},
            {PKG + "auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE", UI_CMD_PERMISSION},
            {PKG + "auth.custom.logic.RES_EXTERNAL_AUTH", LOGIC_CMD_PERMISSION},
            {EXT_LIMIT + "SET_PERMISSIONS_READY", TRACKING_CMD_PERMISSION},
    };

    private final Context mContext;
    private final List<Intent> mReceived = Collections.synchronizedList(new ArrayList<Intent>());
    private String mState = "INITIAL_WAIT";
    private String mTrigger = null;
    private boolean mAskedKind;
    private volatile boolean mPowerModeLockRefused;

    public SdkService(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Starts listening for the application's requests. */
    public void start() {
        for (String[] lock : LOCKS) {
            final boolean powerMode = lock[0].endsWith(".LOCK_POWER_MODE");
            listen(lock[0], lock[1], new Answer() {
                @Override
                public void answer(BroadcastReceiver receiver, Intent intent) {
                    receiver.getResultExtras(true).putBoolean("RESULT", !(powerMode && mPowerModeLockRefused));
                }
            });
        }
        for (String[] request : RECORDED) {
            listen(request[0], request[1], null);
        }
        listen(PKG + "auth.custom.ui.REQ_LOGIN", UI_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                String user = intent.getStringExtra("USER_ID");
                sendUi(PKG + "auth.custom.ui.SYS_RES_LOGIN", result(true));
                setAuthServiceState("LOGIN", "USER_LOGIN");
                Bundle state = new Bundle();
                state.putString("LOGIN_STATUS", "LOGIN");
                state.putString("USER_ID", user);
                send(AUTH_STATE_CHANGED, state, APP_EVENT_PERMISSION);
            }
        });
        listen(PKG + "auth.custom.ui.REQ_LOGOUT", UI_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                sendUi(PKG + "auth.custom.ui.SYS_RES_LOGOUT", result(true));
                logout();
            }
        });
        listen(PKG + "auth.custom.ui.REQ_LOGIN_CANCEL", UI_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                sendUi(PKG + "auth.custom.ui.SYS_RES_LOGIN_CANCEL", result(true));
                setAuthServiceState("LOGOUT", "LOGIN_CANCELLED");
            }
        });
        listen(PKG + "auth.custom.ui.GET_AUTH_SERVICE_STATE", UI_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                Bundle extras = receiver.getResultExtras(true);
                synchronized (SdkService.this) {
                    extras.putString("STATE", mState);
                    extras.putString("TRIGGER", mTrigger);
                }
            }
        });
        listen(PKG + "system.Hdd.GET_CTL_HDD_AVAILABILITY", APP_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                Bundle extras = new Bundle();
                extras.putBoolean("HDD_AVAILABLE", true);
                send(PKG + "system.Hdd.CTL_HDD_AVAILABILITY", extras, null);
            }
        });
        listen(EXT_LIMIT + "GET_ALL_USER_PERMISSIONS", TRACKING_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                Bundle extras = new Bundle();
                extras.putSerializable("SUBJECTS", new ArrayList<>());
                extras.putInt("SUBJECT_COUNT", 0);
                extras.putBoolean("LAST", true);
                send(EXT_LIMIT + "USER_PERMISSIONS", extras, TRACKING_EVENT_PERMISSION);
            }
        });
        listen(EXT_LIMIT + "GET_TRACKING_OPTION", TRACKING_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                Bundle extras = new Bundle();
                extras.putBoolean("PRE_DETECTION_SUPPORTED", true);
                send(EXT_LIMIT + "GET_TRACKING_OPTION_RESULT", extras, TRACKING_EVENT_PERMISSION);
            }
        });
        listen(EXT_LIMIT + "SET_TRACKING_OPTION", TRACKING_CMD_PERMISSION, new Answer() {
            @Override
            public void answer(BroadcastReceiver receiver, Intent intent) {
                send(EXT_LIMIT + "SET_TRACKING_OPTION_RESULT", result(true), TRACKING_EVENT_PERMISSION);
            }
        });
        // The device's HDD is up.
        Bundle hdd = new Bundle();
        hdd.putBoolean("HDD_AVAILABLE", true);
        send(PKG + "system.Hdd.CTL_HDD_AVAILABILITY", hdd, null);
    }

    /** The requests received so far, oldest first. */
    public List<Intent> getReceived() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** Whether a request with that action was received. */
    public boolean received(String action) {
        for (Intent intent : getReceived()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the applications which custom authentication they do (once per start of the device);
     * the answer, one map per package, goes to the receiver as the broadcast's result extras.
     */
    public synchronized void askCustomAuthKind(BroadcastReceiver answer) {
        if (mAskedKind) {
            throw new IllegalStateException("the custom auth kind is asked once");
        }
        mAskedKind = true;
        mContext.sendOrderedBroadcast(new Intent(ASK_CUSTOM_AUTH_KIND), null, answer, null, Activity.RESULT_OK, null, null);
    }

    /** Allows (false) or forbids (true) the authentication screen. */
    public void restrictAuthScreen(boolean restrict) {
        Bundle extras = new Bundle();
        extras.putBoolean("RESTRICT", restrict);
        sendUi(RESTRICT_DISP_AUTH_SCREEN, extras);
    }

    /** Moves the auth service to a state (AuthServiceState.STATE name) for a trigger (TRIGGER name). */
    public void setAuthServiceState(String state, String trigger) {
        synchronized (this) {
            mState = state;
            mTrigger = trigger;
        }
        Bundle extras = new Bundle();
        extras.putString("STATE", state);
        extras.putString("TRIGGER", trigger);
        sendUi(AUTH_SERVICE_STATE_CHANGED, extras);
    }

    /** Logs the user out (nobody logged in: the state stays). */
    private void logout() {
        synchronized (this) {
            if ("LOGOUT".equals(mState)) {
                return;
            }
        }
        setAuthServiceState("LOGOUT", "USER_LOGOUT");
        Bundle state = new Bundle();
        state.putString("LOGIN_STATUS", "LOGOUT");
        send(AUTH_STATE_CHANGED, state, APP_EVENT_PERMISSION);
    }

    /** The device's own logout when the panel stays unused: it asks the application, then logs out. */
    public void autoLogout() {
        send("jp.co.velralio.advop.auth.LOGOUT_ASK", null, null);
        logout();
    }

    /** Whether the power mode stays unlockable (the device is in a mode that refuses the lock). */
    public void refusePowerModeLock(boolean refused) {
        mPowerModeLockRefused = refused;
    }

    /** Asks the accounting application to set the users' permissions (start of tracking). */
    public void requestSetPermissions() {
        send(SET_PERMISSIONS_REQUEST, null, null);
    }

    /** Sends a device event with its extras, for receivers that hold the permission (may be null). */
    public void send(String action, Bundle extras, String permission) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        mContext.sendBroadcast(intent, permission);
    }

    private void sendUi(String action, Bundle extras) {
        send(action, extras, UI_EVENT_PERMISSION);
    }

    private static Bundle result(boolean result) {
        Bundle extras = new Bundle();
        extras.putBoolean("RESULT", result);
        return extras;
    }

    /** What the device does on a request. */
    private interface Answer {
        void answer(BroadcastReceiver receiver, Intent intent);
    }

    private void listen(String action, String permission, final Answer answer) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mReceived.add(intent);
                if (answer != null) {
                    answer.answer(this, intent);
                }
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter(action), permission, null);
    }
}
