/*
 * Shows the error text held by ErrorManager after a failed login and goes back to the login screen
 * either when OK is tapped or when the device screen timeout runs out. The timer is armed in
 * onStart only if none is pending, and it is cancelled and cleared in onStop, so each new start
 * arms a fresh one.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * This is the screen display error message when user authentication failed
 *
 */
public class LoginFailedScreen extends AbstractScreen {

	/*
	 * ########################################################################
	 * ### VARIABLE ########################################################
	 * ########################################################################
	 */
	private final Context mContext;

	/**
	 * Timer returning to the login screen after the screen timeout
	 */
	private Timer mTimer;

	public LoginFailedScreen(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View createView(Object screenId) {

		// Also logs the call hierarchy that led to this screen.
		Logs.info(this.className, "createView", this.getClass().getSimpleName() + " \t"
				+ Logs.showCallHierarchy("Find when error occur"));
		// Create view using inflater
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View subView = inflater.inflate(R.layout.login_failed, null);
        final TextView textHeader = (TextView) subView.findViewById(R.id.headerId);

		// Perform screen switch when click button
		((TextView)subView.findViewById(R.id.msg_login_failed)).setText(ErrorManager.getInstance().getErrorText());
        ((Button) subView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sounds the buzzer, then requests the login screen.
                Buzzer.getInstance().play(0);
                new ShowLoginRequestCommand().execute(mContext);
            }
        });

        applyLogo(subView);
        TextView footerText = (TextView) subView.findViewById(R.id.versionTextViewID);

        setHeaderFooterListener(textHeader, footerText);
		return attachSubView(subView);
	}
 
	@Override
	public void onStart() {
        Logs.info(this.className, "onStart", this.getClass().getSimpleName() + "#" + "onStart");
		if (mTimer == null) {
			DataAccessCenter dc = DataAccessCenter.getInstance();
			DevParam devParam = dc.getDevParam();

			mTimer = new Timer();
			// The timeout is in seconds: a screen timeout of 30 gives a delay of 30000 ms.
			int time = (devParam.getScreenTimeout() * 1000);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Logs.info(className, "onStart", "switch screen");
					// Runs on the Timer's own thread, not the UI thread.
					new ShowLoginRequestCommand().execute(mContext);
				}
			}, time);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
        Logs.info(this.className, "onStop", this.getClass().getSimpleName() + "#" + "onStop");
		// Assumes onStart has run and armed mTimer; nulling it lets the next onStart schedule a
		// new timer.
		mTimer.cancel();
		mTimer = null;
		super.onStop();
	}

}
