/*
 * Detects Home key presses by listening for the system broadcast that closes system dialogs and
 * checking its reason extra. setOnHomePressedListener creates the receiver, so it must be called
 * before startWatch; otherwise both startWatch and stopWatch do nothing. startWatch and stopWatch
 * register and unregister that receiver on the given context and should be called in pairs,
 * because Android throws IllegalArgumentException when unregistering a receiver that is not
 * registered.
 */
package com.obvaren.gespage.impl.auth.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;

public class LogicHomeWatcher {

    /**
     * Context
     */
    private Context context;
    /**
     * Event receiver
     */
    private InnerReceiver innerReceiver;
    /**
     * Intent filter
     */
    private IntentFilter intentFilter;
    /**
     * Listener
     */
    private OnHomePressedListener onHomePressedListener;
    /**
     * Class name
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Constructor
     *
     * @param context
     */
    public LogicHomeWatcher(Context context) {
        this.context = context;
        this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Set the listener
     *
     * @param listener
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.onHomePressedListener = listener;
        // A new receiver is created on every call, so calling this while watching leaves stopWatch
        // pointing at the new, unregistered receiver.
        this.innerReceiver = new InnerReceiver();
    }

    /**
     * Start the watching
     */
    public void startWatch() {
        if (innerReceiver != null) context.registerReceiver(innerReceiver, intentFilter);
    }

    /**
     * Stop the watching
     */
    public void stopWatch() {
        if (innerReceiver != null) context.unregisterReceiver(innerReceiver);
    }

    /**
     * Event receiver to handle Home key event
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Filters again by action, although the intent filter registered in startWatch already
            // matches only this action.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // Broadcasts without a reason extra are ignored and not logged.
                if (reason != null) {
                    Logs.info(className, "onReceive", "action:" + action + ",reason:" + reason);

                    if (onHomePressedListener != null) {
                        // Only the "homekey" reason calls the listener; "globalactions" and
                        // "recentapps" are logged above and otherwise ignored.
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            // home key pressed
                            onHomePressedListener.onHomePressed();
                        }
                    }
                }
            }
        }
    }

}
