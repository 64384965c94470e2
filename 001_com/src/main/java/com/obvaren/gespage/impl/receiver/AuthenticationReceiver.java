/*
 * Android broadcast receiver for the custom-authentication-kind query; onReceive only compares the
 * incoming intent's action with that action name.
 */
package com.obvaren.gespage.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuthenticationReceiver extends BroadcastReceiver {
	
	private static final String SYS_ASK_CUSTOM_AUTH_KIND = "jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND";

	@Override
	public void onReceive(Context context, Intent intent) {
		SYS_ASK_CUSTOM_AUTH_KIND.equals(intent.getAction());
	}

}
