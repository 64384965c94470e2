/*
 * Asks the app to show a login screen chosen from the server settings: sendIntent reads
 * SrvParam.isAlternativeKbdLogin from the shared DataAccessCenter and broadcasts
 * ACTION_REQ_SHOW_SCREEN with the matching SCREEN_KIND to this app's own package.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class ShowLoginRequestCommand implements SsdkCommand {

	private String className;
	private final ResultReceiver mResultReceiver;

	public ShowLoginRequestCommand() {
		// Holds the simple class name, used as the log tag.
		className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
		this.mResultReceiver = null;
	}

	public ShowLoginRequestCommand(ResultReceiver resultReceiver) {
		className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
		this.mResultReceiver = resultReceiver;
	}

	@Override
	public void execute(Context context) {
		sendIntent(context);
	}

	private void sendIntent(Context context) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		SrvParam srvParam = dataAccessCenter.getSrvParam();
		Logs.info(className, "sendIntent", "alternativeKbdLogin: " + srvParam.isAlternativeKbdLogin());
		ScreenKind screenKind;
		// true selects LOGIN_MIXED and false selects LOGIN_ROOT; LogoutRequestCommand sets this
		// flag to false when reading the server's alternativeKbdLogin value fails.
		if (srvParam.isAlternativeKbdLogin()) {
			screenKind = ScreenKind.LOGIN_MIXED;
		} else {
			screenKind = ScreenKind.LOGIN_ROOT;
		}
		Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
		intent.putExtra("SCREEN_KIND", screenKind);
		intent.setPackage(context.getPackageName());
		Logs.info(className, "sendIntent", "send (" + intent.getAction() + ") kind: " + screenKind.toString());
		context.sendBroadcast(intent);
	}

	public static interface ResultReceiver {
		void onReceiveResult(boolean result);
	}
}
