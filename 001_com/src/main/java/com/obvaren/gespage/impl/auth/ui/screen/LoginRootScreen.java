/*
 * Builds the terminal's login screen and turns what the user enters into login requests.
 * createView first asks ETerminalSystem whether an anomaly is flagged. If one is, it hides the
 * view, counts the failure and broadcasts a request to show the waiting or setup screen. Otherwise
 * it shapes the form from the server's keypad and card settings and from the device parameters.
 * The connection button, the editor actions and the public-mode button each fill the shared GpUser
 * from DataAccessCenter and run a LoginRequestCommand with a LoginResultReceiver. onStart
 * registers two broadcast receivers and starts status polling, and onStop undoes both, so the two
 * calls must come in pairs.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.StatusRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater.StatusUpdater;

import java.lang.ref.WeakReference;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class LoginRootScreen extends AbstractScreen {

    /**
     * Application context set in the constructor and used for inflation, receivers, broadcasts and
     * toasts, so the screen holds no reference to the context it was created with.
     */
    private final Context mContext;
    /**
     * Points to the most recent view built by createView. The soft-input receiver and clear read
     * it and do nothing when it is unset or the view has been collected.
     */
    private WeakReference<View> mViewReference;
    /**
     * Created at most once, by the first createView that sees a non-zero status delay. It is
     * started in onStart and stopped in onStop or when an anomaly is found.
     */
    private StatusUpdater statusUpdater;
    private final DataAccessCenter dac = DataAccessCenter.getInstance();
    /**
     * Fetched once when the screen is constructed, so createView and the connection button read
     * this same object, while the editor-action listener asks DataAccessCenter again on every
     * action.
     */
    private final SrvParam srv = dac.getSrvParam();
    /**
     * Reissues the show-login command when the system locale changes; the action check ignores any
     * other intent delivered to it.
     */
    private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "onReceive", "onRcv[" + intent.getAction() + "]");
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                new ShowLoginRequestCommand().execute(mContext);
            }
        }
    };

    /**
     * On the show-input broadcast registered in onStart, focuses the card field of the current
     * view and asks the input method to show the soft keyboard for it. Every lookup is
     * null-checked, so a missing or collected view is simply ignored.
     */
    private BroadcastReceiver mShowSofrInputBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mViewReference != null) {
                View view = mViewReference.get();

                if (view != null) {
                    EditText passwordText = (EditText) view.findViewById(R.id.cardEditText);

                    if (passwordText != null) {
                        passwordText.requestFocus();
                        Logs.info(className, "onReceive", "show input field for pin code");
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(passwordText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    };


    /**
     * Both the base class and mContext receive the application context, not the context passed in.
     */
    public LoginRootScreen(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    /**
     * Inflates a fresh login_root layout on every call and takes one of two paths depending on
     * ETerminalSystem.anomalyDetected(). Both paths end by wiring the connection button, storing
     * the view in mViewReference, applying the logo and returning attachSubView's result, so an
     * anomalous build still returns a view, only an invisible one. Synchronized together with
     * clear, so the two never run at the same time on one instance.
     */
    @Override
    public synchronized View createView(Object object) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.login_root, null);
        // Keypad and card support flags; they stay false on the anomaly path and are read from
        // SrvParam otherwise.
        boolean kbd = false, card = false;

        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        Logs.error(className, "onReceive", "eTerminalSystem,  hasValidCredential =" + eTerminalSystem.isHasValidCredential());
        Logs.error(className, "onReceive", "eTerminalSystem, hasValidLicence =" + eTerminalSystem.isHasValidLicence());
        Logs.error(className, "onReceive", "eTerminalSystem,  mfpAttached =" + eTerminalSystem.isMfpAttached());
        Logs.error(className, "onReceive", "eTerminalSystem,  registered =" + eTerminalSystem.isRegistered());

        if (eTerminalSystem.anomalyDetected()) {
            // Kept invisible so the form cannot be used while the terminal is being redirected.
            view.setVisibility(View.INVISIBLE);

            // desactivation du statusUpdater
            if (statusUpdater != null) {
                statusUpdater.stopUpdates();
            }

            Logs.info(className, "createView", "hasValidCredential=" + eTerminalSystem.isHasValidCredential());
            Logs.info(className, "createView", "hasValidLicence=" + eTerminalSystem.isHasValidLicence());
            Logs.info(className, "createView", "mfpAttached=" + eTerminalSystem.isMfpAttached());
            Logs.info(className, "createView", "registered=" + eTerminalSystem.isRegistered());


            // Re-runs the terminal check before this attempt is counted as a failure.
            eTerminalSystem.checkeTerminalSystem();

            Intent intentSetup = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");

            // Each anomalous build adds one to the failure count kept by ETerminalSystem.
            int nbFailures = eTerminalSystem.incrementAndGetNbOfFailures();

            Toast.makeText(mContext, "Login Screen : failed to connect to Gespage server [failed " + nbFailures + " times]", Toast.LENGTH_SHORT).show();

            // Worked example: builds 1 to 10 send SCREEN_KIND WAITING; the 11th sends SETUP and
            // resets the counter, so later anomalies count up again from the reset value toward
            // the next redirect.
            if (nbFailures > 10) {
                intentSetup.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                Toast.makeText(mContext, "Login Screen : " + nbFailures + " failed to connect to Gespage server . Redirecting to Setup page", Toast.LENGTH_SHORT).show();
                Logs.info(className, "onReceive", "send (" + intentSetup.getAction() + ") kind: " + ScreenKind.SETUP.toString());
                eTerminalSystem.resetNbOfFailures();
            } else {
                intentSetup.putExtra("SCREEN_KIND", ScreenKind.WAITING);
                Logs.info(className, "onReceive", "send (" + intentSetup.getAction() + ") kind: " + ScreenKind.WAITING.toString());
            }

            // The screen change is requested through this broadcast rather than by a direct call.
            mContext.sendBroadcast(intentSetup);

        } else {

            Logs.info(className, "createView", "no anomaly detected, switching view");
            view.setVisibility(View.VISIBLE);
            String strText = "";
            TextView introText = (TextView) view.findViewById(R.id.introductionTextViewID);
            EditText userFld = (EditText) view.findViewById(R.id.userEditText);
            EditText passFld = (EditText) view.findViewById(R.id.passwordEditText);

            ImageView imgCard = (ImageView) view.findViewById(R.id.cardID);

            Button publicButton = (Button) view.findViewById(R.id.publicBtn);

            EditText cardEdittext = (EditText) view.findViewById(R.id.cardEditText);

            TextView headerTextView = (TextView) view.findViewById(R.id.headerId);
            TextView textView = (TextView) view.findViewById(R.id.versionTextViewID);

            buildZClickListeners(headerTextView, mContext);
            buildZClickListeners(textView, mContext);

            final DevParam devParam = dac.getDevParam();

            // These support flags and type strings from the server parameters decide which fields
            // are shown below.
            kbd = srv.isHandledKeypad();
            card = srv.isHandledCard();
            final String typeKeypad = srv.getTypeKeypad();
            final String typeCard = srv.getTypeCard();

            Logs.info(className, "createView", "isKeypadSupported: " + kbd + " isCardSupported: " + card + " keypadType: " + typeKeypad + " cardType: " + typeCard);

            Logs.debug(className, "createView", "publicBtn: " + publicButton);

            // In public mode the button logs in with the device's public name and no password; the
            // hasOnClickListeners check leaves any listener that is already set in place.
            if (devParam.isPublicMode()) {
                Logs.debug(className, "createView", "Public mode set listener");
                if (!publicButton.hasOnClickListeners()) {
                    publicButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Buzzer.getInstance().play(0);
                            // Disabled at once so that repeated taps do not send more requests.
                            publicButton.setEnabled(false);
                            Logs.info(className, "createView", "on click public mode button");
                            GpUser gpUser = dac.getGpUser();
                            gpUser.setUsername(devParam.getPublicName()); // public mode
                            Logs.info(className, "createView", "name: " + gpUser.getUsername());
                            // Public login: the public name as username, an empty password, keypad
                            // type keypad_u and keyboard kind, then flagged as public.
                            final LoginRequestInput loginRequestInput = new LoginRequestInput(gpUser.getUsername(), "", "keypad_u", LoginRequestInput.Kind.keyboard);
                            loginRequestInput.setPublic(true);

                            new LoginRequestCommand(loginRequestInput, new LoginResultReceiver(mContext)).execute(mContext);
                        }
                    });
                }
            } else {
                Logs.info(className, "createView", "Public mode GONE");
                // Without public mode the button is removed from the layout entirely.
                publicButton.setVisibility(View.GONE);
            }

            // Default prompt. It is replaced below by the card-only text, the keypad_p text or a
            // custom prompt.
            strText = view.getResources().getString(R.string.login_up);


            // Card-only layout: with no keypad, the user/password table and the user icon are
            // hidden and the card-only text row is shown.
            if (!kbd) {
                Logs.info(className, "createView", "card only");

                strText = view.getResources().getString(R.string.login_c);
                // Adds three empty lines below the card-only prompt.
                strText = strText + "\n\n\n";

                View table = view.findViewById(R.id.tableLayoutID);
                if (table != null) {
                    table.setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.cardID);

                // The card image is re-laid out as a weighted, vertically centered cell with 60 px
                // top and 96 px bottom margins.
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                params.setMargins(0, 60, 0, 96);
                params.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(params);

                if (imageView != null) {
                    imageView.setPadding(0, imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());
                    imageView.setTop(2 * imageView.getTop());
                }

                View icon = view.findViewById(R.id.userIcon);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }

                View textRow = view.findViewById(R.id.cardOnlyTextRow);
                if (textRow != null) {
                    textRow.setVisibility(View.VISIBLE);
                }

                // Action id 6 is EditorInfo.IME_ACTION_DONE, the id the editor listener accepts,
                // so the labelled key submits a card login (byCard true).
                cardEdittext.setImeActionLabel(view.getResources().getString(R.string.approve), 6);
                cardEdittext.setOnEditorActionListener(new OnEditorActionListener(view, true));

            } else {

                Logs.info(className, "createView", "keypad supported");
                // "keypad_u".equals is null-safe: a null or unknown keypad type falls through to
                // the username-and-password layout.
                if ("keypad_u".equals(typeKeypad)) {
                    Logs.info(className, "createView", "TYPE_KEYPAD_U");
                    userFld.setVisibility(View.VISIBLE);
                    userFld.setEnabled(true);

                    // keypad_u shows the username only; the password row is INVISIBLE rather than
                    // GONE, so it still takes up its space.
                    View passRow = view.findViewById(R.id.passwordRowID);
                    if (passRow != null) {
                        passRow.setVisibility(View.INVISIBLE);
                    }
                    // Enter or Done in the username field submits a keyboard login.
                    userFld.setImeActionLabel(view.getResources().getString(R.string.approve), 6);
                    userFld.setOnEditorActionListener(new OnEditorActionListener(view, false));

                } else {
                    // keypad_p asks for a code only, typed into the masked password field, and the
                    // user row is removed.
                    if ("keypad_p".equals(typeKeypad)) {
                        Logs.info(className, "createView", "TYPE_KEYPAD_P");
                        passFld.setHint(view.getResources().getString(R.string.print_code));

                        View userRow = view.findViewById(R.id.userRowID);
                        if (userRow != null) {
                            userRow.setVisibility(View.GONE);
                        }

                        View passRow = view.findViewById(R.id.passwordRowID);
                        // Default layout params with a 47 px bottom margin replace the password
                        // row's params.
                        TableRow.LayoutParams params1 = new TableRow.LayoutParams();

                        params1.setMargins(0, 0, 0, 47);

                        passRow.setLayoutParams(params1);

                        Logs.warning(className, "createView", "We want to increase bottom margin of " + passRow);

                        strText = view.getResources().getString(R.string.id);
                        Logs.warning(className, "createView", "numericalKeyboard=" + devParam.isNumericalKeyboard());
                        // With a numerical keyboard the field accepts digits only; masking is
                        // applied in either case.
                        if (devParam.isNumericalKeyboard()) {
                            passFld.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        passFld.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    } else {
                        // Any other keypad type, including null, enables both the username and
                        // password fields.
                        Logs.info(className, "createView", "TYPE_KEYPAD_UP");

                        userFld.setVisibility(View.VISIBLE);
                        userFld.setEnabled(true);
                        passFld.setVisibility(View.VISIBLE);
                        passFld.setEnabled(true);

                    }
                    // In keypad_p and the default layout, Done in the password field submits a
                    // keyboard login using both field values.
                    passFld.setImeActionLabel(view.getResources().getString(R.string.approve), 6);
                    passFld.setOnEditorActionListener(new OnEditorActionListener(view, false));

                }

                // A custom prompt replaces the default only when it is non-null, non-empty and not
                // a single space; the card-only layout never uses it.
                if (!card) {
                    Logs.info(className, "createView", "card not supported");

                    if ((devParam.getCustomLoginPrompt() != null) && (!devParam.getCustomLoginPrompt().isEmpty())
                            && (!" ".equals(devParam.getCustomLoginPrompt()))) {
                        strText = devParam.getCustomLoginPrompt();
                    }

                    // Without card support the card field is hidden but keeps its space, and the
                    // card image is removed.
                    cardEdittext.setVisibility(View.INVISIBLE);
                    imgCard.setVisibility(View.GONE);
                } else {
                    Logs.info(className, "createView", "card supported");
                    // With card support, Done in the card field submits a card login next to the
                    // keypad fields.
                    cardEdittext.setImeActionLabel(view.getResources().getString(R.string.approve), 6);
                    cardEdittext.setOnEditorActionListener(new OnEditorActionListener(view, true));
                    if ((devParam.getCustomLoginPrompt() != null) && (!devParam.getCustomLoginPrompt().isEmpty())
                            && (!" ".equals(devParam.getCustomLoginPrompt()))) {
                        strText = devParam.getCustomLoginPrompt();
                    }
                }
            }
            introText.setText(strText);

            // The StatusUpdater is built only once. A delay of 0 disables both status polling and
            // the status button's listener.
            if (statusUpdater == null && devParam.getDelayStatus() != 0) {
                statusUpdater = new StatusUpdater(mContext, devParam.getDelayStatus());
            }

            final Button statusButton = (Button) view.findViewById(R.id.statusButton);

            if (devParam.getDelayStatus() != 0) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Buzzer.getInstance().play(0);
                        // The result callback re-enables the status button.
                        new StatusRequestCommand(new StatusRequestCommand.ResultReceiver() {
                            @Override
                            public void onReceiveResult(boolean success) {
                                Logs.info(className, "onReceiveResult", "Login request result: " + success);
                                statusButton.setEnabled(true);
                            }
                        }).execute(mContext);
                    }
                });
            }

            // set button invisible
            statusButton.setAlpha(0f);
        }

        // Wired on both paths, including the invisible anomaly view.
        buildConnectionButton(view);

        // Stored before attachSubView so that the receivers and clear act on this newest view.
        mViewReference = new WeakReference<>(view);
        applyLogo(view);

        return attachSubView(view);
    }

    /**
     * Handles a tap on the connection button by reading the username and password fields and
     * sending a keyboard login with the server's keypad type. Card mode is turned off on the
     * shared GpUser, and the password text is also stored as the PIN. The two warning logs report
     * the wall-clock time spent reading the fields and running execute.
     */
    private void buildConnectionButton(final View subView) {

        final Button connexionButton = (Button) subView.findViewById(R.id.connexionButton);

        connexionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start = System.currentTimeMillis();
                mContext.getSharedPreferences(GESPAGE_DATA, Context.MODE_PRIVATE);

                EditText login = (EditText) subView.findViewById(R.id.userEditText);
                EditText pass = (EditText) subView.findViewById(R.id.passwordEditText);

                Buzzer.getInstance().play(0);
                Logs.info(className, "connectionButton.onClick", "on click connection button");
                GpUser gpUser = dac.getGpUser();
                gpUser.setConnectingByCard(false);
                gpUser.setUsername(login.getText().toString());
                gpUser.setPassword(pass.getText().toString());
                // The same password text serves as both password and PIN.
                gpUser.setPin(pass.getText().toString());

                Logs.info(className, "connectionButton.onClick", "name: " + gpUser.getUsername());

                long read = System.currentTimeMillis();
                double timeToRead = (read - start) / 1000.0;
                Logs.warning(className, "connectionButton.onClick", "It took " + timeToRead + " seconds to read credentials.");
                String type = srv.getTypeKeypad();
                // Uses the keypad type from the SrvParam cached at construction.
                final LoginRequestInput loginRequestInput = new LoginRequestInput(gpUser.getUsername(), gpUser.getPassword(), type, LoginRequestInput.Kind.keyboard);

                new LoginRequestCommand(loginRequestInput, new LoginResultReceiver(mContext)). execute(mContext);
                long connected = System.currentTimeMillis();
                double timeToConnect = (connected - read) / 1000.0;
                Logs.warning(className, "connectionButton.onClick", "It took " + timeToConnect + " seconds to authenticate user " + gpUser);

            }
        });
    }


    /**
     * Registers both receivers on every start. onStop unregisters them, so each onStart needs a
     * matching onStop and the reverse; otherwise Android throws IllegalArgumentException on
     * unregister. Status updates start only when no anomaly is flagged, an updater exists and the
     * delay is non-zero.
     */
    @Override
    public void onStart() {
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
        mContext.registerReceiver(mLocaleChangeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        mContext.registerReceiver(mShowSofrInputBroadcastReceiver, new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND"));

        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        DevParam devParam = dac.getDevParam();

        if (!eTerminalSystem.anomalyDetected() && statusUpdater != null && devParam.getDelayStatus() != 0) {
            statusUpdater.startUpdates();
        }

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mView = inflater.inflate(R.layout.login_root, null);

        applyLogo(mView);

        super.onStart();
    }


    @Override
    public void onStop() {
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
        if (mContext != null) {
            mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
            mContext.unregisterReceiver(mShowSofrInputBroadcastReceiver);
        }
        // Stops polling but keeps the updater object for the next onStart.
        if (statusUpdater != null) {
            statusUpdater.stopUpdates();
        }
        super.onStop();
    }

    @Override
    protected void onShow() {
        Logs.debug(className, "onShow", getClass().getSimpleName() + "#onShow");
    }

    @Override
    protected void onHide() {
        Logs.debug(className, "onHide", getClass().getSimpleName() + "#onHide");
    }

    /**
     * Empties the username and password fields of the latest view; the card field is left
     * unchanged.
     */
    @Override
    public synchronized void clear() {
        if (mViewReference != null) {
            View view = mViewReference.get();
            if (view != null) {
                EditText mUserFld = (EditText) view.findViewById(R.id.userEditText);
                EditText mPassFld = (EditText) view.findViewById(R.id.passwordEditText);
                mUserFld.setText("");
                mPassFld.setText("");
            }
        }
    }

    /**
     * Shared editor-action handler; byCard chooses between a card login and a keyboard login.
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {

        private final View subView;
        private boolean byCard;

        public OnEditorActionListener(View subView, boolean byCard) {
            Logs.debug(className + ".OnEditorActionListener", "Constructor", "new OnEditorActionListener");
            this.subView = subView;
            this.byCard = byCard;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (event != null) {
                Logs.info(className, "onEditorAction", "keyCode: " + event.getKeyCode() + " actionId: " + actionId);
            } else {
                Logs.info(className, "onEditorAction", "keyCode: null because of event is null  actionId: " + actionId);
            }

            // Fires on an Enter key-down event or an IME Done action; other actions and key-up
            // events fall through.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                Buzzer.getInstance().play(0);

                String username = ((EditText) subView.findViewById(R.id.userEditText)).getText().toString();
                String password = ((EditText) subView.findViewById(R.id.passwordEditText)).getText().toString();
                // All three fields are read whatever the mode, and the card field's text becomes
                // the PIN in both cases.
                String pin = ((EditText) subView.findViewById(R.id.cardEditText)).getText().toString();

                Logs.debug(className, "onEditorAction", "cardEditText's content length is " + pin.length());
                SrvParam srvParam = dac.getSrvParam();

                GpUser gpUser = dac.getGpUser();
                gpUser.setConnectingByCard(byCard);
                gpUser.setPin(pin);

                LoginRequestInput loginRequestInput;
                if (byCard) {
                    // Card login: the identifier is the card ID stored on GpUser, not typed text,
                    // with the card field as PIN and the server's card type.
                    loginRequestInput = new LoginRequestInput(gpUser.getCardID(), pin, srvParam.getTypeCard(), LoginRequestInput.Kind.card);
                } else {
                    loginRequestInput = new LoginRequestInput(username, password, srvParam.getTypeKeypad(), LoginRequestInput.Kind.keyboard);
                }

                // Any throwable from building or running the command is logged and swallowed, so
                // it does not escape the editor callback.
                try {
                    new LoginRequestCommand(loginRequestInput, new LoginResultReceiver(mContext)).execute(mContext);
                } catch (Throwable e) {
                    Logs.error(className, "onEditorAction", "showing exception " + e.getMessage());
                }
            }
            // Returning false leaves the event unconsumed, so the widget's default handling still
            // runs.
            return false;
        }
    }

}
