/*
 * Asks the app to show its login root screen: execute broadcasts ACTION_REQ_SHOW_SCREEN with
 * SCREEN_KIND set to ScreenKind.LOGIN_ROOT, limited to this app's own package. The command does
 * nothing else and returns at once, without waiting for the screen to appear.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class LoginMixedRequestCommand implements SsdkCommand{

	
	private String className;
	

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
    private final ResultReceiver mResultReceiver;

    public LoginMixedRequestCommand() {
        // Keeps the text after the last dot of the full class name for log tags; for example
        // a.b.LoginMixedRequestCommand gives LoginMixedRequestCommand.
        className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        this.mResultReceiver = null;
    }
    
    public LoginMixedRequestCommand(ResultReceiver resultReceiver) {
        className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        this.mResultReceiver = resultReceiver;
    }
    
    @Override
    public void execute(Context context) {
        sendIntent(context);
    }
    
    private void sendIntent(Context context) {
        Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_ROOT);
        // Setting the package keeps the broadcast among receivers of this app.
        intent.setPackage(context.getPackageName());
        Logs.debug(className, "sendIntent", "send (" + intent.getAction()
        		+ ") kind: " + ScreenKind.LOGIN_ROOT);
        context.sendBroadcast(intent);
    }

    public static interface ResultReceiver {
         void onReceiveResult(boolean result);
    }

}
