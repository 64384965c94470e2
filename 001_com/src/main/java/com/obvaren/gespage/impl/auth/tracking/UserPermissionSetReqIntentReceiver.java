/*
 * Reacts to the SDK's set-permissions request broadcast by asking the SysTrackingInitializer
 * singleton to prepare again with the received context; every other action is only logged.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;

public class UserPermissionSetReqIntentReceiver extends BroadcastReceiver {

	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	@Override
	public void onReceive(Context context, Intent intent) {
		Logs.info(className, "onReceive", "onRcv: "+intent.getAction());
		// The action is compared exactly, and calling equals on the constant keeps a null action
		// from throwing.
		if ("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST".equals(intent.getAction())) {
			SysTrackingInitializer _managerService = SysTrackingInitializer.getInstance();
			Logs.info(className, "onReceive", "send("+intent.getAction()+")");
			_managerService.prepare(context);
		}
	}
}
