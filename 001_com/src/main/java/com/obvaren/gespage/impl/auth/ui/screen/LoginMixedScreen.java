/*
 * Builds the mixed login view and wires its controls to login commands. If the terminal system
 * reports an anomaly, the view is hidden, status polling stops, a failure counter is incremented,
 * and a show-screen broadcast asks for a waiting, mixed-login or setup screen depending on that
 * count. Otherwise the view is filled from the shared server and device parameters, which decide
 * card entry, the public-mode button, the prompt text, two keypad buttons and the status button. A
 * lazily built status updater and a weak reference to the last built view are shared between
 * createView, the lifecycle methods, clear and the soft-input receiver. onStart registers the two
 * receivers that onStop unregisters, so the calls must stay paired.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginMixedRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.StatusRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater.StatusUpdater;

import java.lang.ref.WeakReference;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * Login screen offering card, keypad and public mode authentication.
 */
public class LoginMixedScreen extends AbstractScreen {

    /**
     * Application context, used for inflation, broadcasts, receiver registration and commands.
     */
    private final Context mContext;
    /**
     * Created on demand in createView or onStart, and only when the device status delay is
     * non-zero, so it stays null when the delay is zero and every use is null-checked.
     */
    private StatusUpdater statusUpdater;
    /**
     * Holds the most recently built view without keeping it alive; clear and the soft-input
     * receiver read it and do nothing once it is gone.
     */
    private WeakReference<View> mViewReference;

    /**
     * Both the superclass and this screen get the application context, whatever context the caller
     * passes.
     */
    public LoginMixedScreen(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized like clear, so clearing and rebuilding never touch the view reference at the
     * same time. Each call inflates a new view, replaces the weak reference, applies the logo and
     * returns the attached view from attachSubView.
     */
    @Override
    public synchronized View createView(Object params) {
        Logs.info(className, "createView", getClass().getSimpleName() + "#createView");
        //Setting login view
        View subView = LayoutInflater.from(mContext).inflate(R.layout.login_mixed, null);

        ETerminalSystem tsys = ETerminalSystem.getInstance();
        // Branches on the terminal's health: an anomaly hides the view and redirects, and a
        // healthy terminal gets the interactive login view.
        if (tsys.anomalyDetected()) {
            Logs.info(className, "createView", "checking eTerminal System");
            subView.setVisibility(View.INVISIBLE);

            // Polling is stopped so no status requests go out while the terminal is unhealthy.
            if (statusUpdater != null) statusUpdater.stopUpdates();

            Logs.info("LoginMixedScreen", "createView", "hasValidCredential=" + tsys.isHasValidCredential());
            Logs.info("LoginMixedScreen", "createView", "hasValidLicence=" + tsys.isHasValidLicence());
            Logs.info("LoginMixedScreen", "createView", "mfpAttached=" + tsys.isMfpAttached());
            Logs.info("LoginMixedScreen", "createView", "registered=" + tsys.isRegistered());

            tsys.checkeTerminalSystem();
            // The counter sets how far the redirect escalates. For example, the 5th failure gives
            // WAITING, the 11th gives LOGIN_MIXED and the 16th gives SETUP.
            int counter = tsys.incrementAndGetNbOfFailures();

            Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");

            // Only counts above 15 reach setup, counts 11 to 15 ask for this same login screen
            // again, and 10 or fewer give the waiting screen.
            if (counter > 15) {
                //Setting Setup view
                intent.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.SETUP.toString());
            } else if (counter > 10) {
                //Setting LoginMixed view
                intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_MIXED);
                Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_MIXED.toString());
            } else {
                //Setting Waiting view
                intent.putExtra("SCREEN_KIND", ScreenKind.WAITING);
                Logs.info(className, "onReceive", "send (" + intent.getAction() + ") kind: " + ScreenKind.WAITING.toString());
            }

            // The screen switch itself is left to whichever receiver handles this action; the
            // inflated view is still returned, invisible.
            mContext.sendBroadcast(intent);

        } else {
            Logs.info(className, "createView", "no anomaly detected, switching view");
            subView.setVisibility(View.VISIBLE);
            //Get views
            ImageView imageView = (ImageView) subView.findViewById(R.id.cardID);
            TextView headerText = (TextView) subView.findViewById(R.id.headerId);
            final Button publicBtn = (Button) subView.findViewById(R.id.publicBtn);
            TextView iText = (TextView) subView.findViewById(R.id.introductionTextViewID);
            TextView assocWarningText = (TextView) subView.findViewById(R.id.assocWarningTextID);
            LinearLayout warningLayout = (LinearLayout) subView.findViewById(R.id.warningLayoutID);
            TextView vText = (TextView) subView.findViewById(R.id.versionTextViewID);
            final EditText cardEditText = (EditText) subView.findViewById(R.id.cardEditText);
            final Button sysInfoButton = (Button) subView.findViewById(R.id.printButtonID);
            final Button userPwdButton = (Button) subView.findViewById(R.id.userPwdButtonID);

            Logs.info(className, "createView", "cardEditText reference: " + cardEditText);

            // Server parameters decide which login methods are shown, and device parameters give
            // public mode, the custom prompt and the status delay.
            final DataAccessCenter dac = DataAccessCenter.getInstance();
            SrvParam srvParam = dac.getSrvParam();
            final DevParam devParam = dac.getDevParam();
            boolean isKeypadSupported = srvParam.isHandledKeypad();
            boolean isCardSupported = srvParam.isHandledCard();
            String keypadType = srvParam.getTypeKeypad();
            String cardType = srvParam.getTypeCard();
            Logs.info(className, "createView", "isKeypadSupported: " + isKeypadSupported
                    + " isCardSupported: " + isCardSupported
                    + " keypadType: " + keypadType
                    + " cardType: " + cardType);

            // Both warning views start hidden, and nothing later in this method shows them again.
            warningLayout.setVisibility(View.GONE);
            assocWarningText.setVisibility(View.GONE);

            headerText.setText(subView.getResources().getString(
                    R.string.bienvenue));
            buildZClickListeners(headerText, mContext);

            //manages public Mode authentication feature
            Logs.debug(className, "createView", "publicBtn: " + publicBtn);
            // Without public mode the button is removed from the layout entirely (GONE), not just
            // hidden.
            if (devParam.isPublicMode()) {
                Logs.debug(className, "createView", "Public mode set listener");
                // Adds the click listener only when the button has none, so one button never gets
                // a second listener.
                if (!publicBtn.hasOnClickListeners()) {
                    publicBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Buzzer.getInstance().play(0);
                            // Disabling the button stops repeated taps from sending more public
                            // logins; nothing in this class turns it back on.
                            publicBtn.setEnabled(false);
                            Logs.info(className, "createView", "on click public mode button");
                            GpUser gpUser = dac.getGpUser();
                            // The shared user object is given the configured public name, so later
                            // readers of the user see that name too.
                            gpUser.setUsername(devParam.getPublicName());
                            String name = gpUser.getUsername();
                            Logs.info(className, "createView", "name: " + name);
                            // A public login is sent as a keyboard login with an empty second
                            // field and the "keypad_u" type, then marked public.
                            LoginRequestInput input = new LoginRequestInput(
                                    name, "", "keypad_u",
                                    LoginRequestInput.Kind.keyboard);
                            input.setPublic(true);
                            new LoginRequestCommand(input, new LoginResultReceiver(mContext)).execute(mContext);
                        }
                    });
                }

            } else {
                Logs.info(className, "createView", "Public mode GONE");
                publicBtn.setVisibility(View.GONE);
            }

            // Setting introduction text depending on available auth methods and customizations
            String loginMixedTemplate = "";
            // Without card support the card field and card image become INVISIBLE, so they still
            // take up layout space, and no editor listener is attached.
            if (!isCardSupported) {
                Logs.info(className, "createView", "card not supported");
                // A custom prompt is used only when it is non-null, non-empty and not a single
                // space; otherwise a built-in string is chosen.
                if (devParam.getCustomLoginPrompt() != null
                        && !devParam.getCustomLoginPrompt().isEmpty()
                        && !" ".equals(devParam.getCustomLoginPrompt())) {
                    loginMixedTemplate = devParam.getCustomLoginPrompt();
                } else {
                    loginMixedTemplate = subView.getResources().getString(R.string.login_mixed_k);
                }
                cardEditText.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                Logs.info(className, "createView", "card supported");
                if (devParam.getCustomLoginPrompt() != null
                        && !devParam.getCustomLoginPrompt().isEmpty()
                        && !" ".equals(devParam.getCustomLoginPrompt())) {
                    loginMixedTemplate = devParam.getCustomLoginPrompt();
                } else if ("card_p".equals(cardType)) {
                    loginMixedTemplate = subView.getResources().getString(R.string.login_mixed_c_p_k);
                } else if ("card_n".equals(cardType)) {
                    loginMixedTemplate = subView.getResources().getString(R.string.login_mixed_c_n_k);
                } else {
                    loginMixedTemplate = subView.getResources().getString(R.string.login_mixed_c_k);
                }
                // 6 is EditorInfo.IME_ACTION_DONE, the same action id the editor listener accepts,
                // so the labelled key submits the card login.
                cardEditText.setImeActionLabel(subView.getResources().getString(R.string.approve), 6);
                cardEditText.setOnEditorActionListener(new OnEditorActionListener(subView, true));
            }

            //Button : keypad login with "keypad_p" type
            sysInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Buzzer.getInstance().play(0);
                    // The keypad type is changed on the shared server parameters before the
                    // command runs, and it stays "keypad_p" for later readers until something sets
                    // it again.
                    dac.getSrvParam().setTypeKeypad("keypad_p");
                    new LoginMixedRequestCommand().execute(mContext);
                }
            });

            //Button : keypad login with "keypad_up" type (user and password)
            userPwdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Buzzer.getInstance().play(0);
                    // Same as the other keypad button, but leaves the shared keypad type set to
                    // "keypad_up".
                    dac.getSrvParam().setTypeKeypad("keypad_up");
                    new LoginMixedRequestCommand().execute(mContext);
                }
            });

            iText.setText(loginMixedTemplate);
            buildZClickListeners(vText, mContext);

            // The updater is only built here, not started; onStart starts it.
            if (statusUpdater == null && devParam.getDelayStatus() != 0) {
                statusUpdater = new StatusUpdater(mContext, devParam.getDelayStatus());
            }
            final Button statusButton = (Button) subView.findViewById(R.id.statusButton);
            // With a zero delay the status button gets no listener, and no updater is created.
            if (devParam.getDelayStatus() != 0) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Buzzer.getInstance().play(0);
                        new StatusRequestCommand(new StatusRequestCommand.ResultReceiver() {
                            @Override
                            public void onReceiveResult(boolean result) {
                                Logs.info(className, "onReceiveResult", "Login request result: " + result);
                                statusButton.setEnabled(true);
                            }
                        }).execute(mContext);
                    }
                });
            }
            // Alpha 0 makes the button fully transparent, but it keeps its space and can still
            // receive clicks.
            statusButton.setAlpha(0);
        }

        // Set in both branches, so clear and the soft-input receiver always see the latest view,
        // even the hidden anomaly view.
        mViewReference = new WeakReference<>(subView);

        applyLogo(subView);
        return attachSubView(subView);
    }

    /**
     * Registers both receivers on the application context and starts polling only when the
     * terminal is healthy and a status delay is set.
     */
    @Override
    public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
        //LOCALE_CHANGED
        mContext.registerReceiver(
                mLocaleChangeBroadcastReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // Lets a command ask this screen to focus the card field and open the soft keyboard.
        mContext.registerReceiver(
                mShowSofrInputBroadcastReceiver,
                new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND")
        );
        final ETerminalSystem tsys = ETerminalSystem.getInstance();
        DevParam devParam = DataAccessCenter.getInstance().getDevParam();
        // The updater may not exist yet if createView ran during an anomaly; it is built here then.
        if (!tsys.anomalyDetected() && devParam.getDelayStatus() != 0) {
            if (statusUpdater == null) {
                statusUpdater = new StatusUpdater(mContext, devParam.getDelayStatus());
            }
            statusUpdater.startUpdates();
        }
        super.onStart();
    }

    /**
     * Unregisters what onStart registered. Calling it without a matching onStart makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    @Override
    public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
        mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
        mContext.unregisterReceiver(mShowSofrInputBroadcastReceiver);
        if (statusUpdater != null) {
            statusUpdater.stopUpdates();
        }
        super.onStop();
    }

    @Override
    protected void onShow() {
        Logs.info(className, "onShow", getClass().getSimpleName() + "#onShow");
    }

    @Override
    protected void onHide() {
        Logs.info(className, "onHide", getClass().getSimpleName() + "#onHide");
    }

    /**
     * Empties the user and password fields of the last built view, if that view still exists.
     */
    @Override
    public synchronized void clear() {
        if (mViewReference != null) {
            View subView = mViewReference.get();
            if (subView != null) {
                EditText userEditText = (EditText) subView.findViewById(R.id.userEditText);
                EditText passWordEditTxt = (EditText) subView.findViewById(R.id.passwordEditText);
                userEditText.setText("");
                passWordEditTxt.setText("");
            }
        }
    }

    /**
     * A locale change asks for the login screen to be shown again, so the text is rebuilt in the
     * new language.
     */
    private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "onReceive", "onRcv[" + intent.getAction() + "]");
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                //Refresh Login view
                new ShowLoginRequestCommand().execute(mContext);
            }
        }
    };

    /**
     * Does nothing when no view has been built or the referenced view has been collected.
     */
    private BroadcastReceiver mShowSofrInputBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewReference != null) {
                View subView = mViewReference.get();
                if (subView == null)
                    return;
                EditText cardEditTxt = (EditText) subView.findViewById(R.id.cardEditText);
                Logs.info(className, "onReceive", "receiving show input request command: " + cardEditTxt);
                // The card field may be missing from the view, so it is checked before focusing
                // it. Focus is requested first so the soft keyboard opens for that field.
                if (cardEditTxt != null) {
                    cardEditTxt.requestFocus();
                    Logs.info(className, "onReceive", "show !");
                    ((InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).showSoftInput(cardEditTxt,
                            InputMethodManager.SHOW_IMPLICIT
                    );
                }
            }
        }
    };

    /**
     * Sends a card login when the card field's done action or Enter key fires.
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {

        private final View subView;
        /**
         * Copied into the shared user's connecting-by-card flag each time a login is sent; this
         * class only ever passes true.
         */
        private boolean byCard;

        public OnEditorActionListener(View view, boolean byCard) {
            Logs.debug(className + ".OnEditorActionListener", "Constructor", "new OnEditorActionListener");
            subView = view;
            this.byCard = byCard;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null)
                Logs.info(className, "onEditorAction", "keyCode: " + event.getKeyCode() + " actionId: " + actionId);
            else
                Logs.info(className, "onEditorAction", "keyCode: null because of event is null " + " actionId: " + actionId);

            // Runs once per key press: either there is no key event and the action id is DONE, or
            // the Enter key is on ACTION_DOWN. The matching ACTION_UP is skipped.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    && ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)) {

                Buzzer.getInstance().play(0);
                EditText cardEditTxt = (EditText) subView.findViewById(R.id.cardEditText);
                String cardCodeTxt = cardEditTxt.getText().toString();
                DataAccessCenter dac = DataAccessCenter.getInstance();
                SrvParam srvParam = dac.getSrvParam();
                GpUser gpUser = dac.getGpUser();
                gpUser.setConnectingByCard(byCard);
                // The card ID comes from the shared user, and the field's text goes in as the
                // second value, along with the server's card type.
                LoginRequestInput input = new LoginRequestInput(
                        gpUser.getCardID(),
                        cardCodeTxt, srvParam.getTypeCard(),
                        LoginRequestInput.Kind.card);
                new LoginRequestCommand(input, new LoginResultReceiver(mContext)).execute(mContext);
            }
            // Returns false, so the event is not reported as consumed and default editor handling
            // still runs.
            return false;
        }

    }

}
