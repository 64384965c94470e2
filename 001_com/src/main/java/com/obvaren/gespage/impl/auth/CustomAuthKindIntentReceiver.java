/*
 * Answers the framework's broadcast asking which custom authentication kinds this app provides. It
 * reads three boolean flags from the app manifest's meta-data, writes them into the broadcast's
 * result extras, and then starts framework-side preparation through SysCustomAuthInitializer.
 * Other actions are only logged.
 */
package com.obvaren.gespage.impl.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashMap;

/**
 * Intent receiver to receive intent from SSDK Framework.
 * <p>
 * In this SDK, only response to intent to ask custom authentication kind.
 */
public class CustomAuthKindIntentReceiver extends BroadcastReceiver {
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

	private final static String INTENT_ASK_CUSTOM_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND";
	private final static String KEY_META_DATA_LOGIC = "jp.co.velralio.isdk.sdkservice.auth.custom.login_logic";
	private final static String KEY_META_DATA_FLOW = "jp.co.velralio.isdk.sdkservice.auth.custom.login_ui";
	private final static String KEY_META_DATA_ACCOUNT = "jp.co.velralio.isdk.sdkservice.auth.custom.accounting";

	/**
	 * Call initialization of CustomAuthInitializer on received intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Logs.info(className, "onReceive", "onRcv: " + intent.getAction());

		if (INTENT_ASK_CUSTOM_AUTH.equals(intent.getAction())) {

			// intent for asking AuthType
			// intent must be broadcast to response this intent.
			responseAuthType(context);

			// Initialize AuthenticationService
			SysCustomAuthInitializer.getInstance().prepare(context.getApplicationContext());
		}
	}

	private void responseAuthType(Context context) {
		// All three flags stay false if the package lookup throws, so the answer is then "no
		// kinds".
		boolean isLoginUI = false;
		boolean isLoginLogic = false;
		boolean isAccounting = false;

		try {
			Context appContext = context.getApplicationContext();
			PackageManager packageManager = appContext.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);

			isLoginUI = info.metaData.getBoolean(KEY_META_DATA_FLOW, false);
			isLoginLogic = info.metaData.getBoolean(KEY_META_DATA_LOGIC, false);
			isAccounting = info.metaData.getBoolean(KEY_META_DATA_ACCOUNT, false);

		} catch (PackageManager.NameNotFoundException e) {
			Logs.error(className, "responseAuthType", "NameNotFoundException occured. failed to get meta-data");
		}

		Logs.info(className, "responseAuthType", "CustomAuthKind: flow:" + isLoginUI + " logic:" + isLoginLogic
				+ " tracking:" + isAccounting);

		//when use information of UI, logic
		Bundle extras = getResultExtras(true);
		// getResultExtras(true) creates an empty Bundle when none exists yet, so the put below
		// always has a target.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();

		// The map uses short keys, not the full meta-data names. For example, a manifest setting
		// only login_ui to true yields {login_ui=true, login_logic=false, accounting=false}.
		map.put("login_ui", isLoginUI);
		map.put("login_logic", isLoginLogic);
		map.put("accounting", isAccounting);

		// The entry is keyed by this app's package name, so the answer sits under its own key in
		// the shared result Bundle.
		extras.putSerializable(context.getApplicationContext().getPackageName(), map);

		Logs.info(className, "responseAuthType", "resultExtra: " + map.toString());
	}
}
