/*
 * Listens for auth state changes and system reset events, then broadcasts screen requests limited
 * to this app's package or runs a login command. Call register before events arrive, because it
 * stores the application context that every send helper uses. The inner listener records the
 * latest auth state under a lock on the outer object. On reset it uses that recorded state to
 * choose between showing the login root screen and closing the screen.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.event.AuthServiceStateChangedEvent;
import com.obvaren.gespage.impl.wrapper.system.event.SystemResetEvent;

/**
 * Processor for system events
 */
public class SystemEventHandler {
    /**
     * Simple class name used as the log tag; for a name like "a.b.SystemEventHandler", taking the
     * text after the last dot gives "SystemEventHandler".
     */
    private String className = this.getClass().getName().substring(
            this.getClass().getName().lastIndexOf(".") + 1);
    private Context mContext;
    /**
     * Stays null until the first state change event, so a reset before then takes neither of the
     * final branches.
     */
    private AuthServiceState.STATE mCurrentState;

    /**
     * Register event listeners to Context.
     * 
     * @param context
     *            context
     */
    public void register(Context context) {
        // The application context is kept so the stored reference does not depend on the caller's
        // lifetime.
        mContext = context.getApplicationContext();
        // Each call creates a fresh listener and registers it for both event types.
        EventHandler eventHandler = new EventHandler();
        eventHandler.register();
    }

    private class EventHandler implements SystemResetEvent.EventListener,
            AuthServiceStateChangedEvent.EventListener {

        public void register() {
            AuthServiceStateChangedEvent.addListener(mContext, this);
            SystemResetEvent.addListener(mContext, this);
        }

        @Override
        public void onReceiveEvent(AuthServiceStateChangedEvent event) {

            // The write is locked on the outer instance, not on the inner listener.
            synchronized (SystemEventHandler.this) {
                mCurrentState = event.getAuthServiceState().getState();
            }

            // Screen data is cleared only when the change is to LOGOUT caused by USER_LOGIN; other
            // logout triggers leave it alone.
            if (AuthServiceState.STATE.LOGOUT.equals(mCurrentState)
                    && AuthServiceState.TRIGGER.USER_LOGIN.equals(event.getAuthServiceState()
                            .getTrigger())) {

                sendClearScreenDataRequest();
            }
        }

        @Override
        public void onReceiveEvent(SystemResetEvent event) {

            Logs.info(className, "onReceiveEvent", "SystemResetEvent received.");

            // Whether parameters are set decides both the clear and the login root request below.
            CocadClientService service = DataAccessCenter.getInstance().getCocadClientService();

            if (service.isParameterSetted()) {
                sendClearScreenDataRequest();
            }

            // For example, LOGOUT with parameters set clears data, then shows the login root.
            // LOGIN closes the screen whatever the parameters, after clearing if they are set. A
            // null or other state does only the clear.
            if (AuthServiceState.STATE.LOGOUT.equals(mCurrentState)) {
                if (service.isParameterSetted()) {
                    sendShowLoginRootScreenRequest();
                }
            } else if (AuthServiceState.STATE.LOGIN.equals(mCurrentState)) {
                sendCloseScreenRequest();
            }
        }

    }

    private void sendClearScreenDataRequest() {
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void sendShowLoginRootScreenRequest() {
        // The login screen is shown through a command rather than a broadcast.
        new ShowLoginRequestCommand().execute(mContext);
    }

    private void sendCloseScreenRequest() {
        // Same package-limited broadcast pattern as the clear request, with a different action.
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_CLOSE_SCREEN");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

}
