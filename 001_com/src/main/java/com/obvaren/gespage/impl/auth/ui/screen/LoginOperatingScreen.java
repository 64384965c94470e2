/*
 * Shows a loading view while a login is in progress, with a cancel button that sends a
 * login-cancel command. The button is disabled on tap and enabled again only when the cancel
 * result is false, so a successful cancel leaves it disabled. The shared user is read once at
 * construction and only logged in onStart and onStop.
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
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginCancelRequestCommand;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class LoginOperatingScreen extends AbstractScreen {

    private String className = this.getClass().getSimpleName();
    /**
     * Taken from the shared data center at construction, so it is the user object that existed
     * then.
     */
    private GpUser whoAmI;
    private final Context mContext;

    public LoginOperatingScreen(Context context) {
        super(context);
        whoAmI = DataAccessCenter.getInstance().getGpUser();
        mContext = context;
    }

    @Override
    public View createView(Object param) {
        Logs.info(className, "createView", this.getClass().getSimpleName() + "#createView");

        //Setting LoginOperation view
        View subView = LayoutInflater.from(mContext).inflate(R.layout.login_operating, null);

        //Get views
        TextView textView = (TextView) subView.findViewById(R.id.headerId);
        textView.setText(subView.getResources().getString(R.string.loading));

        //Button : Cancel
        final Button loginOperationBtnCancel = (Button) subView.findViewById(R.id.loginOperationBtnCancel);
        loginOperationBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops a second cancel from being sent while the first is
                // pending.
                loginOperationBtnCancel.setEnabled(false);
                new LoginCancelRequestCommand(new LoginCancelRequestCommand.ResultReceiver() {
                    @Override
                    public void onReceiveResult(boolean result) {
                        Buzzer.getInstance().play(0);
                        Logs.info(className, "onReceiveResult", "Login Cancel result:" + result);
                        // A failed cancel turns the button back on so the user can try again.
                        if (!result) {
                            loginOperationBtnCancel.setEnabled(true);
                        }
                    }
                }).execute(mContext);
            }
        });
        return attachSubView(subView);
    }

    @Override
    public void onStart() {
        Logs.info(className, "onStart", "user is " + whoAmI);
    }

    @Override
    public void onStop() {
        Logs.info(className, "onStop", "user is " + whoAmI);
    }
}
