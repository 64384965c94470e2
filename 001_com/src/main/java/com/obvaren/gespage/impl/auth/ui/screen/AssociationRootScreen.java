/*
 * Builds and runs the screen that links the current card to a user account. createView inflates
 * the link layout, chooses which of the user and password fields are shown from the server's
 * self-association setting, and wires the cancel, approve and editor Done actions; approve and
 * Done both lead to linkCardToUser, which sends an association request carrying the card id held
 * by DataAccessCenter. An inactivity Timer returns to the login screen after the device screen
 * timeout; it is armed in onStart and onShow, disarmed in onStop and onHide, and restarted on each
 * touch. A locale change also goes back to the login screen.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.AssocRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * This is the screen display a connection interface to link card id to user id
 *
 */
public class AssociationRootScreen extends AbstractScreen {

    /************************
     * VARIABLES
     ************************/
    private WeakReference<View> mViewReference;
    /**
     * Application context, used for inflating, for registering and unregistering the locale
     * receiver and for running commands after the screen is built.
     */
    private final Context mContext;

    /**
     * Screen timeout
     */
    private Timer mTimer = null;

    /**
     * The application context, not the caller's, is also handed to the base class, so the base
     * view is inflated against it.
     */
    public AssociationRootScreen(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized together with clear, since both use mViewReference.
     */
    @Override
    public synchronized View createView(Object object) {
        Logs.info(this.className, "createView", this.getClass().getSimpleName() + "#" + "createView");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View subView = inflater.inflate(R.layout.link_card_to_user, null);

        // Each touch restarts the timeout: stopTimer must cancel the pending task first, because
        // setTimer does nothing while a timer exists. Returning true consumes the touch.
        subView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                //Should refresh the timer screen
                Logs.info(className, "onTouch", "touch screen -- refresh timer");
                stopTimer();
                setTimer();
                return true;
            }
        });

        final TextView textHeader = (TextView) subView.findViewById(R.id.headerId);

        final EditText userTextField = (EditText) subView.findViewById(R.id.userEditText);
        final EditText passwordTextField = (EditText) subView.findViewById(R.id.passwordEditText);

        // Both fields start visible; the mode check below may hide one of them before the
        // visibilities are applied.
        int userVisibility = View.VISIBLE;
        int passwordVisibility = View.VISIBLE;

        textHeader.setText(subView.getResources().getString(R.string.association_header));

        DataAccessCenter dc = DataAccessCenter.getInstance();
        SrvParam srvParam = dc.getSrvParam();
        DevParam devParam = dc.getDevParam();

        // Set the right screen
        String assocScreen = srvParam.getSelfAssociation();
        // "keypad_u" shows only the user field, whose Done action submits. "keypad_p" shows only
        // the password field, hinted as a print code, masked, numeric when the device asks for a
        // numerical keyboard, and submitting on Done. "keypad_up" shows both, and only the
        // password field submits. Any other value leaves both visible with no Done handler, so
        // only the approve button submits.
        if ("keypad_u".equals(assocScreen)) 	{
            userTextField.setImeActionLabel(subView.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
            userTextField.setOnEditorActionListener(new OnEditorActionListener(subView, false));
            passwordVisibility = View.INVISIBLE;
        } else if ("keypad_p".equals(assocScreen)) {
            passwordTextField.setHint(R.string.print_code);
            Logs.warning(className, "createView", "numericalKeyboard=" + devParam.isNumericalKeyboard());
            if(devParam.isNumericalKeyboard()) passwordTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordTextField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userVisibility = View.INVISIBLE;
            passwordTextField.setImeActionLabel(subView.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
            passwordTextField.setOnEditorActionListener(new OnEditorActionListener(subView, false));
        } else if ("keypad_up".equals(assocScreen)) {
            passwordTextField.setImeActionLabel(subView.getResources().getString(R.string.self_assoc_button), EditorInfo.IME_ACTION_DONE);
            passwordTextField.setOnEditorActionListener(new OnEditorActionListener(subView, false));
        }

        // Applied after the mode check so that both visibilities are set in one place.
        userTextField.setVisibility(userVisibility);
        passwordTextField.setVisibility(passwordVisibility);

        //cancel button
        final Button cancelBtn = (Button) subView.findViewById(R.id.cancelButton);
        // The button is disabled at once so repeated taps cannot run clean and the login command
        // again; DataAccessCenter data is cleaned before switching back to the login screen.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Buzzer.getInstance().play(0);
                cancelBtn.setEnabled(false);
                DataAccessCenter.getInstance().clean();
                cancelAssociateCardToUser();
            }
        });

        //connection button
        buildApproveButton(subView);

        // Held weakly, so clear() does nothing once the view has been released; clear expects
        // createView to have run first, because this is where mViewReference is set.
        mViewReference = new WeakReference<View>(subView);
        applyLogo(subView);

        // Replaces whatever sub view the base view held with this one and returns the base view,
        // not the sub view.
        return attachSubView(subView);
    }

    private void cancelAssociateCardToUser() {
        new ShowLoginRequestCommand().execute(mContext);
    }

    private void buildApproveButton(final View subView) {
        Button approveButton = (Button) subView.findViewById(R.id.connexionButton);

        approveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Logs.info(className, "approveBtn.onClick", " we want to link card to user by clicking on approve button.");
                linkCardToUser(subView);
            }
        });
    }

    /**
     * The base onStart is not called here, so this screen does not start the inherited home
     * watcher or reset the header and footer tap counters.
     */
    @Override
    public void onStart() {
        Logs.info(this.className, "onStart", this.getClass().getSimpleName() + "#" + "onStart");
        mContext.registerReceiver(mLocaleChangeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        setTimer();
    }

    @Override
    public void onStop() {
        Logs.info(this.className, "onStop", this.getClass().getSimpleName() + "#" + "onStop");
        // Paired with the registration in onStart; unregistering a receiver that is not registered
        // throws, so onStop has to follow onStart.
        mContext.unregisterReceiver(mLocaleChangeBroadcastReceiver);
        stopTimer();
    }

    /**
     * The screen become the current screen displayed in the device
     */
    @Override
    protected void onShow() {
        Logs.info(this.className, "onShow", this.getClass().getSimpleName() + "#" + "onShow");
        // If onStart already armed a timer, setTimer keeps that earlier deadline instead of
        // starting a new one.
        setTimer();
    }

    /**
     * The screen is no longer the current screen displayed in the device
     */
    @Override
    protected void onHide() {
        Logs.info(this.className, "onHide", this.getClass().getSimpleName() + "#" + "onHide");
        stopTimer();
    }

    /**
     * ***************************************************************************************************************
     * Broadcast receiver use to support locale change (auto switch language according to system language)
     * ***************************************************************************************************************
     */
    private BroadcastReceiver mLocaleChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "onReceive", "onRcv[" + intent.getAction() + "]");

            // Go back to the login screen when the locale changes
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                new ShowLoginRequestCommand().execute(mContext);
            }
        }

    };


    @Override
    public synchronized void clear() {
        View subView;
        // The fields are cleared only while the view is still reachable.
        if ((subView = mViewReference.get()) != null) {
            final EditText userTextField = (EditText) subView.findViewById(R.id.userEditText);
            final EditText passwordTextField = (EditText) subView.findViewById(R.id.passwordEditText);

            userTextField.setText("");
            passwordTextField.setText("");
        }
    }

    /**
     * timer
     */
    private void setTimer() {
        DataAccessCenter dc = DataAccessCenter.getInstance();
        DevParam devParam = dc.getDevParam();

        // Only one pending timer at a time; a call while one is pending keeps the earlier
        // deadline.
        if (mTimer == null) {
            mTimer = new Timer();
            // The timeout is in seconds in the device parameters: a screen timeout of 30 gives a
            // delay of 30 * 1000 = 30000 ms.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; clearing the field before switching screens
                    // lets a later setTimer arm a new timer after this one has fired.
                    mTimer = null;
                    new ShowLoginRequestCommand().execute(mContext);
                }
            }, (devParam.getScreenTimeout() * 1000));
        }
    }

    /**
     * cancel discards the scheduled task and ends the timer thread, purge drops cancelled tasks
     * from its queue, and nulling the field lets setTimer schedule again.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }


    /**
     * ****************************************************************************************************************
     * Listener for editor action (press "validate" button)
     * ****************************************************************************************************************
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {
        private final View subView;
        private boolean byCard;

        public OnEditorActionListener(final View subView, boolean byCard) {
            Logs.debug(className + ".OnEditorActionListener", "Constructor", "new OnEditorActionListener");
            this.subView = subView;
            this.byCard = byCard;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (event != null) {
                Logs.info(className, "onEditorAction", "keyCode: " + event.getKeyCode() + " actionId: " + actionId);
            } else {
                Logs.info(className, "onEditorAction",
                        "keyCode: null because of event is null " + " actionId: " + actionId);
            }

            // Both the hardware Enter key (on key down only) and the IME Done action submit.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                linkCardToUser(subView);
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the request is sent.
            return false;
        }
    }

    /**
     * Sounds the buzzer, hides any earlier association warning, then builds the request from the
     * typed user id and password, the card id, the self-association mode and the keyboard input
     * kind, and runs it.
     */
    private void linkCardToUser(View subView) {
        Buzzer.getInstance().play(0);
        DataAccessCenter dc = DataAccessCenter.getInstance();
        SrvParam sp = dc.getSrvParam();
        GpUser gpUser = dc.getGpUser();

        TextView assocWarningText = (TextView) subView.findViewById(R.id.assocWarningTextID);
        if (assocWarningText != null) {
            assocWarningText.setVisibility(View.INVISIBLE); // Hide current warning text
        }

        final EditText userTextField = (EditText) subView.findViewById(R.id.userEditText);
        final EditText passwordTextField = (EditText) subView.findViewById(R.id.passwordEditText);
        String userId = userTextField.getText().toString();
        String password = passwordTextField.getText().toString();
        // The card id is not typed on this screen; it is read from the GpUser held by
        // DataAccessCenter.
        String cardId = gpUser.getCardID();
        // The password is masked in the log; only the user id, card id and mode are written in
        // clear.
        Logs.info(className, "onReceiveResult: assocBtn (card to user)", "userId=" + userId
                + ", password=***" + ", cardId=" + cardId
                + ", srv_param.getSelfAssociation()=" + sp.getSelfAssociation()
                + ", LoginRequestInput.Kind.keyboard=" + LoginRequestInput.Kind.keyboard);
        LoginRequestInput input = new LoginRequestInput(userId, password, cardId, sp.getSelfAssociation(),
                LoginRequestInput.Kind.keyboard);
        // The result is only logged; this screen itself does not change on success or failure.
        AssocRequestCommand assocRequestCommand = new AssocRequestCommand(input, new AssocRequestCommand.ResultReceiver() {
            @Override
            public void onReceiveResult(boolean result) {
                Logs.info(className, "onReceiveResult", "Association request result: " + result);
            }
        });
        assocRequestCommand.execute(mContext);
    }
}
