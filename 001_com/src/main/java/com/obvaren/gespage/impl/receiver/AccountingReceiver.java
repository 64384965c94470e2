/*
 * Android broadcast receiver registered for an external-limit permissions request; onReceive only
 * compares the incoming intent's action with that action name.
 */
package com.obvaren.gespage.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountingReceiver extends BroadcastReceiver{
	
	private static final String SET_PERMISSIONS_REQUEST = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST";

	@Override
	public void onReceive(Context context, Intent intent) {
		SET_PERMISSIONS_REQUEST.equals(intent.getAction());
	}

}
