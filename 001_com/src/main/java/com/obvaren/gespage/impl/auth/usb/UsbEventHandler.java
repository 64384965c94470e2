/*
 * Turns each card string from a USB reader into an authentication action based on the last known
 * auth service state. A card read while logged in sends a logout. A card read while logged out
 * either sends a card login or asks for the soft keyboard. The state comes from an initial query
 * and is then kept current by change events. The handler also beeps when a register-card broadcast
 * arrives. init must run before card input can be handled.
 */
package com.obvaren.gespage.impl.auth.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.GetAuthServiceStateCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowSoftInputRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.event.AuthServiceStateChangedEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LogoutResultReceiver;

import java.util.HashMap;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class UsbEventHandler {
	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
	/**
	 * Created eagerly, so getInstance works before init, but the context and application fields
	 * stay null until init runs.
	 */
	private static UsbEventHandler mInstance = new UsbEventHandler();
    /**
     * The last reported auth service state. It is null until the initial query result or a change
     * event arrives, and it is written by both.
     */
    private AuthServiceState.STATE mCurrentState;
    private Context mContext;
	private GespageApplication gespageApplication;

    public void init(GespageApplication gespageApplication, Context context) {
        mContext = context;
        this.gespageApplication = gespageApplication;
    	Logs.info(className, "init", "initialize event handler");
        // The change listener is registered before the current state is queried.
        AuthServiceStateChangedEvent.addListener(mContext, mAuthServiceStateChangedEventListener);
        // retrieve current state
        (new GetAuthServiceStateCommand(new GetAuthServiceStateCommand.ResultReceiver() {
            @Override
            public void onReceiveResult(boolean success, AuthServiceState authServiceState) {
                mCurrentState = authServiceState.getState();
                Logs.info(className, "onReceiveResult", "result: " + success + ", state: " + mCurrentState.name());
            }
        })).execute(mContext);
        // Listens for the register-card request action. Its receiver only plays buzzer pattern 3.
        IntentFilter intFil = new IntentFilter("com.obvaren.gespage.app.ACTION_REQ_REGISTER_CARD_INFO");
        mContext.registerReceiver(mRegisterCardRequestIntentReceiver, intFil);
    }

    public static UsbEventHandler getInstance() {
        return mInstance;
    }

    /**
     * Synchronized on this instance, the same lock the state listener takes, so the state cannot
     * change between the checks and the request that is dispatched.
     */
    public synchronized void handleInputData(String cardInputData) {
        gespageApplication.wakeUpPanel();
    	Logs.info(className, "handleInputData", "received usb input data: " + cardInputData);
        // Without init the context is null, so the card data is dropped.
        if (this.mContext == null) {
        	Logs.error(className, "handleInputData", "not initialized yet. ignore");
            return;
        }
        // Any state other than LOGIN or LOGOUT, including null before the first state arrives, is
        // refused with buzzer pattern 1.
        if (!(AuthServiceState.STATE.LOGIN.equals(mCurrentState) || AuthServiceState.STATE.LOGOUT.equals(mCurrentState))) {
            Buzzer.getInstance().play(1);
            Logs.info(className, "handleInputData", "cannot accept card. current state:" + mCurrentState);
            return;
        }
        // A card read while logged in logs out whatever its data. For example, state LOGIN with
        // input "1234" sends only a logout request.
        if (AuthServiceState.STATE.LOGIN.equals(mCurrentState)) {
            Buzzer.getInstance().play(0);
            (new LogoutRequestCommand(new LogoutResultReceiver(mContext))).execute(mContext);
        } else {
            Buzzer.getInstance().play(0);

            // When logged out, the card ID is stored on the shared user object before branching,
            // so both paths see it.
            DataAccessCenter dac = DataAccessCenter.getInstance();
            String typeCard = dac.getSrvParam().getTypeCard();
            GpUser gpUser = dac.getGpUser();
            gpUser.setCardID(cardInputData);
            // Only server parameter type "card" sends a login made from the card data, an empty
            // second field and kind card. Any other type opens the soft input instead.
            if("card".equals(typeCard)) {
            	gpUser.setConnectingByCard(true);
            	LoginRequestInput loginRequestInput = new LoginRequestInput(cardInputData, "", typeCard, LoginRequestInput.Kind.card);
            	(new LoginRequestCommand(loginRequestInput, new LoginResultReceiver(mContext))).execute(mContext);
            }else{
                (new ShowSoftInputRequestCommand()).execute(mContext);
            }
        }
    }

    private BroadcastReceiver mRegisterCardRequestIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.info(className, "mRegisterCardRequestIntentReceiver", "onRcv("+ intent.getAction() +")");

            String action = intent.getAction();
            // Rechecks the action, although the filter registered in init only delivers this one.
            if( "com.obvaren.gespage.app.ACTION_REQ_REGISTER_CARD_INFO".equals(action) ) {
                Buzzer.getInstance().play(3);
            }
        }
    };


    /**
     * Takes the instance lock so a state update waits until any card dispatch in progress has
     * finished.
     */
    private AuthServiceStateChangedEvent.EventListener mAuthServiceStateChangedEventListener = new AuthServiceStateChangedEvent.EventListener() {
    	@Override
    	public void onReceiveEvent(AuthServiceStateChangedEvent event) {
    		synchronized (UsbEventHandler.this) {
    			mCurrentState = event.getAuthServiceState().getState();
    		}
    	}
    };

    /**
     * The broadcast is limited to this app's own package. PARAMS is attached only when it is
     * non-null.
     */
    private void sendSwitchScreenRequest(Context context, ScreenKind sk, HashMap<String, Object> params) {
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        intent.putExtra("SCREEN_KIND", sk);
        if( params != null )
            intent.putExtra("PARAMS", params);
        intent.setPackage(context.getApplicationContext().getPackageName());
        Logs.info(className, "sendSwitchScreenRequest", "send ("+ intent.getAction() +") kind: "+ sk.toString());
        context.sendBroadcast(intent);
    }

}
