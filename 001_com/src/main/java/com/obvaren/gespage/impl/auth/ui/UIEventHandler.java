/*
 * Turns auth button presses and auth state changes into screen switches through
 * AuthScreenSwitcher, using the mappings in SystemScreenRequest. Listeners are added only when
 * register is called, and they are bound to the application context. A logout button runs a logout
 * command and does not switch screens; any other button is mapped by its type. A state change to
 * LOGOUT also runs that command, then the state and trigger are mapped to a request, and a null
 * request means nothing is shown.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.event.AuthButtonPressedEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.event.AuthServiceStateChangedEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LogoutResultReceiver;

/**
 * Processor for auth UI related events
 */
public class UIEventHandler {
    /**
     * Simple class name, taken after the last dot, used as the log tag.
     */
    private String className = this.getClass().getName().substring(
            this.getClass().getName().lastIndexOf(".") + 1);
    /**
     * The listener is built with the handler, but it listens only after register runs.
     */
    private final EventHandler mEventHandler = new EventHandler();
    private final Context mContext;
    private final AuthScreenSwitcher mSwitcher;

    /**
     * 
     * @param context
     *            context
     */
    public UIEventHandler(Context context) {
        // The switcher receives the context as passed, while listeners use the application
        // context.
        mSwitcher = new AuthScreenSwitcher(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Register event listeners
     */
    public void register() {
        mEventHandler.register();
    }

    private class EventHandler implements AuthButtonPressedEvent.EventListener,
            AuthServiceStateChangedEvent.EventListener {

        public void register() {

            AuthButtonPressedEvent.addListener(mContext, this);
            AuthServiceStateChangedEvent.addListener(mContext, this);
        }

        @Override
        public void onReceiveEvent(AuthButtonPressedEvent event) {
            Logs.info(className, "onReceiveEvent", event.getClass().getSimpleName() + " received. type:"
                    + event.getButtonType() + " confirm:" + event.isLogoutConfirm());

            // The logout outcome is left to LogoutResultReceiver instead of a direct screen
            // switch.
            if (AuthButtonPressedEvent.BUTTON_TYPE.LOGOUT.equals(event.getButtonType())) {
                Logs.info(className, "onReceiveEvent", "------ Call LogoutRequestCommand");
                LogoutRequestCommand command = new LogoutRequestCommand(new LogoutResultReceiver(mContext));
                command.execute(mContext);
            } else {
                // Only LOGIN is mapped, to the login root screen; any other type yields null,
                // which is passed to switchScreen as is, with no state.
                SystemScreenRequest req = SystemScreenRequest.createRequest(event.getButtonType());
                mSwitcher.switchScreen(req, null);
            }

        }

        @Override
        public void onReceiveEvent(AuthServiceStateChangedEvent event) {
            AuthServiceState.STATE state = event.getAuthServiceState().getState();
            // Trigger may be null; the log line and createRequest both handle that.
            AuthServiceState.TRIGGER trigger = event.getAuthServiceState().getTrigger();

            Logs.info(className, "onReceiveEvent", event.getClass().getSimpleName() +
                    " received. state:" + state.name() +
                    " trigger:" + (trigger == null ? "null" : trigger.name()));

            // Entering LOGOUT issues a logout command whatever the trigger, before any screen
            // switch.
            if (AuthServiceState.STATE.LOGOUT.equals(event.getAuthServiceState().getState())) {
                LogoutRequestCommand command = new LogoutRequestCommand(new LogoutResultReceiver(mContext));
                command.execute(mContext);
            }

            // For example, LOGOUT with LOGIN_FAILED gives REQ_SHOW_LOGIN_FAILED, and LOGOUT with a
            // null or unmapped trigger falls back to REQ_SHOW_LOGIN_ROOT. LOGIN with an unmapped
            // trigger falls back to null.
            SystemScreenRequest req = SystemScreenRequest.createRequest(state, trigger);

            if (req == null) {
                Logs.info(className, "onReceiveEvent", "Nothing to do with this AuthServiceStateChangedEvent.");
            } else {
                // The full state object travels with the request so the switcher can use it.
                mSwitcher.switchScreen(req, event.getAuthServiceState());
            }

        }

    }

}
