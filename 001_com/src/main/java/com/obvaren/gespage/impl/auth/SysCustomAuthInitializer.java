/*
 * Coordinates custom-auth startup between the framework side and the app's registered initializer,
 * and broadcasts the ready intent once both sides have reported. prepare() optionally sets up the
 * UI facade, runs the registered initializer, then marks FRAMEWORK ready, while the initializer's
 * callback marks APP ready. If registration comes after prepare(), registerInitializer() runs the
 * initializer at once with the stored context.
 */
package com.obvaren.gespage.impl.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

public class SysCustomAuthInitializer {
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

	private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
	private static SysCustomAuthInitializer mInstance = new SysCustomAuthInitializer();
	private CustomAuthInitializer mInitializer;
	private Context mContext;
	private Set<ReadyKind> mReadyKindList = new HashSet<ReadyKind>();

	enum ReadyKind {
		APP, FRAMEWORK
	}

	private SysCustomAuthInitializer() {
	}

	static SysCustomAuthInitializer getInstance() {
		return mInstance;
	}

	synchronized void prepare(Context context) {
		mContext = context.getApplicationContext();
		boolean isLoginUI = false;
		boolean isLoginLogic = false;

		// get metadata of xml
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

			isLoginUI = info.metaData.getBoolean("jp.co.velralio.isdk.sdkservice.auth.custom.login_ui", false);
			isLoginLogic = info.metaData.getBoolean("jp.co.velralio.isdk.sdkservice.auth.custom.login_logic", false);

		} catch (PackageManager.NameNotFoundException e) {
			Logs.error(className, "prepare", "NameNotFoundException occurred. failed to get meta-data");
		}

		// register UI handler, if this application use login-ui function.
		if (isLoginUI) {
			new UIFacade().prepare(mContext);
		}

		// register user-specified initializer
		if (mInitializer != null) {
			// An initializer such as Authentication calls notifyCustomAuthReady() synchronously
			// here, re-entering notifyReady() while this lock is held, which Java's reentrant
			// monitors allow.
			mInitializer.prepare(mContext);
		}

		// notify framework ready. this method must call last of prepare().
		notifyReady(ReadyKind.FRAMEWORK);
	}

	synchronized void registerInitializer(CustomAuthInitializer initializer) {
		if (mInitializer != null) {
			throw new IllegalStateException("cannot instanciate initializer twice");
		}

		mInitializer = initializer;

		// prepare now, if the framework was already prepared before this
		// initializer was registered.
		if (mReadyKindList.contains(ReadyKind.FRAMEWORK)) {
			// mContext was already set by prepare(), since FRAMEWORK is marked ready only at its
			// end.
			initializer.prepare(mContext);
		}
	}

	synchronized void notifyReady(ReadyKind kind) {
		if (mReadyKindList.contains(kind)) {

			// A second report of the same kind, for example a second prepare() call, throws here.
			throw new IllegalStateException(kind + " ready is already notified");
		}
		mReadyKindList.add(kind);
		Logs.info(className, "notifyReady", kind + " ready");

		// With two kinds, the broadcast fires on the second distinct report, whether APP or
		// FRAMEWORK comes first, and only once.
		if (mReadyKindList.size() == ReadyKind.values().length) {
			sendIntentCustomAuthReady(mContext);
		}
	}


	private void sendIntentCustomAuthReady(Context context) {

		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY");
		intent.putExtra("PACKAGE_NAME", context.getApplicationContext().getPackageName());
		Logs.info(className, "sendIntentCustomAuthReady", "send(" + intent.getAction());
		// Only receivers holding CMD_PERMISSION get the intent.
		context.sendBroadcast(intent, CMD_PERMISSION);
	}
}
