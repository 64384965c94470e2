/*
 * Chooses and starts the authentication screen for a system request or a local broadcast. A
 * request becomes a ScreenKind through one map, and a kind becomes a screen instance through
 * another; all screens are built once in the constructor on the application context. Login-root
 * requests are redirected to the mixed login screen when the server parameters ask for alternative
 * keyboard login. Either login screen then falls back to the initialization screen until the Cocad
 * client has its parameters. A receiver registered in the constructor handles show, clear-data and
 * close-all broadcasts.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AppLocalIntent;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.screen.AbstractScreen;
import com.obvaren.gespage.impl.auth.ui.screen.AssociationRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.InitWaitingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginMixedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginOperatingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LogoutConfirmScreen;
import com.obvaren.gespage.impl.auth.ui.screen.SetupScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.CocadClientService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthScreenSwitcher {

	private final Context mContext;
	private final AuthScreen mLoginScreen;
	private final AuthScreen mLoginMixedScreen;
	private final AuthScreen mWaitingScreen;
	private final AuthScreen mInitWaitingScreen;
	private final AuthScreen mLoginOperatingScreen;
	private final AuthScreen mLoginFailedScreen;
	private final AuthScreen mLogoutConfirmScreen;
	private final AuthScreen mSetupScreen;
	private final AuthScreen mAssociationScreen;

	private String className = getClass().getSimpleName();

	/**
	 * Several requests share one kind: four requests lead to LOGIN_ROOT and three lead to WAITING.
	 */
	private final Map<SystemScreenRequest, ScreenKind> mScreenKindMap;
	/**
	 * Has no entry for LOGOUT_FAILED, so that kind reaches switchScreen(ScreenKind) and is logged
	 * and ignored there.
	 */
	private final Map<ScreenKind, AuthScreen> mScreenMap;

	public AuthScreenSwitcher(Context Context) {
		mContext = Context.getApplicationContext();
        mLoginScreen = new LoginRootScreen(mContext);
        mLoginMixedScreen = new LoginMixedScreen(mContext);
		mWaitingScreen = new WaitingScreen(mContext);
        mInitWaitingScreen = new InitWaitingScreen(mContext);
        mLoginOperatingScreen = new LoginOperatingScreen(mContext);
        mLoginFailedScreen = new LoginFailedScreen(mContext);
		mLogoutConfirmScreen = new LogoutConfirmScreen(mContext);
		mSetupScreen = new SetupScreen(mContext);
		mAssociationScreen = new AssociationRootScreen(mContext);

		mScreenKindMap = new HashMap<SystemScreenRequest, ScreenKind>(){{
				put(SystemScreenRequest.REQ_COCAD_INIT, ScreenKind.COCAD_INITIALIZATION);
				put(SystemScreenRequest.REQ_SHOW_SETUP,ScreenKind.SETUP);
				put(SystemScreenRequest.REQ_SHOW_ASSOCIATION, ScreenKind.ASSOCIATION);
				put(SystemScreenRequest.REQ_SHOW_INITIAL_WAITING, ScreenKind.WAITING);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_ROOT, ScreenKind.LOGIN_ROOT);
				put(SystemScreenRequest.REQ_SHOW_SYSTEM_STARTED, ScreenKind.LOGIN_ROOT);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_STARTED, ScreenKind.WAITING);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_SUCCEEDED, ScreenKind.LOGIN_ROOT);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_FAILED, ScreenKind.LOGIN_FAILED);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_STARTED, ScreenKind.LOGIN_PROCESSING);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_SUCCEEDED, null);
				put(SystemScreenRequest.REQ_SHOW_LOGOUT_FAILED, ScreenKind.LOGOUT_FAILED);
				put(SystemScreenRequest.REQ_SHOW_LOGOUT_STARTED, ScreenKind.WAITING);
				put(SystemScreenRequest.REQ_SHOW_LOGOUT_SUCCEEDED, ScreenKind.LOGIN_ROOT);
				put(SystemScreenRequest.REQ_SHOW_LOGIN_RESTRICTED, null);
			}};

			mScreenMap = new HashMap<ScreenKind, AuthScreen>(){{
				put(ScreenKind.ASSOCIATION, mAssociationScreen);
				put(ScreenKind.SETUP, mSetupScreen);
				put(ScreenKind.WAITING, mWaitingScreen);
				put(ScreenKind.COCAD_INITIALIZATION, mInitWaitingScreen);
				put(ScreenKind.LOGIN_ROOT, mLoginScreen);
				put(ScreenKind.LOGIN_MIXED, mLoginMixedScreen);
				put(ScreenKind.LOGIN_FAILED, mLoginFailedScreen);
				put(ScreenKind.LOGIN_PROCESSING, mLoginOperatingScreen);
			}};

		// These are the three actions mLocalUIEventBroadcastReceiver handles. That field's
		// initializer runs before this constructor body, so it is non-null when registered here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
		filter.addAction("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA");
		filter.addAction("com.obvaren.gespage.app.ACTION_REQ_CLOSE_SCREEN");
		// Only this app's broadcasts reach the receiver: on API 33 and later it is registered
		// non-exported, before that the sender must hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mLocalUIEventBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mLocalUIEventBroadcastReceiver, filter, AppLocalIntent.LOCAL_BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Package-private entry for system requests. containsKey separates a request mapped to null
	 * from one missing from the map. A missing request falls to the else branch with sKind null,
	 * which the kind overload logs and ignores.
	 */
	void switchScreen(SystemScreenRequest screenKind, Object prm) {
		ScreenKind sKind = mScreenKindMap.get(screenKind);

		// requests mapped to null close every screen
		if (mScreenKindMap.containsKey(screenKind)
			&& sKind == null) {
			AuthScreen.closeAll();
		} else {
			// Looked up on every request that does not close screens, so changes to the server
			// parameters or to the Cocad state take effect on the next switch.
			DataAccessCenter mDataAccessCenter = DataAccessCenter.getInstance();
			CocadClientService mCocadClientService = mDataAccessCenter.getCocadClientService();
			SrvParam mSrvParam = mDataAccessCenter.getSrvParam();

			// These are the four requests that map to LOGIN_ROOT, the only ones that may become
			// LOGIN_MIXED.
			if (SystemScreenRequest.REQ_SHOW_LOGIN_ROOT == screenKind
					|| SystemScreenRequest.REQ_SHOW_SYSTEM_STARTED == screenKind
					|| SystemScreenRequest.REQ_SHOW_LOGIN_CANCEL_SUCCEEDED == screenKind
					|| SystemScreenRequest.REQ_SHOW_LOGOUT_SUCCEEDED == screenKind
					) {

				if (mSrvParam.isAlternativeKbdLogin()) {
					sKind = ScreenKind.LOGIN_MIXED;
				}
			}

			// Runs after the mixed check, so both login kinds are caught. Example:
			// REQ_SHOW_LOGOUT_SUCCEEDED with alternative keyboard login and no Cocad parameters
			// goes LOGIN_ROOT, then LOGIN_MIXED, then COCAD_INITIALIZATION, which starts the init
			// waiting screen.
			if ((ScreenKind.LOGIN_MIXED == sKind
					|| ScreenKind.LOGIN_ROOT == sKind)
					&& !mCocadClientService.isParameterSetted()) {
				sKind = ScreenKind.COCAD_INITIALIZATION;
			}
			switchScreen(sKind, prm);
		}
	}

	/**
	 * Starts the mapped screen and passes prm to it unchanged; a null kind, or a kind with no
	 * screen, is only logged.
	 */
	public void switchScreen(ScreenKind screenKind, Object prm) {
		AuthScreen authScreen = mScreenMap.get(screenKind);
		if (authScreen == null) {
			Logs.warning(className, "switchScreen", "screen is null. ignore  screenKind: " + screenKind);
			return;
		}
		Logs.debug(className, "switchScreen", "start " + authScreen.getClass().getSimpleName());
		authScreen.start(prm);

	}

	private BroadcastReceiver mLocalUIEventBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logs.info(className, "mLocalUIEventBroadcastReceiver", "onRcv(" + action + ")");

			if ("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN".equals(action)) {
				// A missing SCREEN_KIND extra gives null, which switchScreen logs and ignores;
				// PARAMS may be null and is passed through as it is.
				ScreenKind kind = (ScreenKind) intent.getSerializableExtra("SCREEN_KIND");
				Serializable prm = intent.getSerializableExtra("PARAMS");
				Logs.info(className, "mLocalUIEventBroadcastReceiver", "kind: " + kind + " prm: " + prm);
				switchScreen(kind, prm);
			} else if ("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA".equals(action)) {
				((AbstractScreen) mLoginScreen).clear();
			} else if ("com.obvaren.gespage.app.ACTION_REQ_CLOSE_SCREEN".equals(action)) {
				// Closes every screen, the same result as a request mapped to null.
				AuthScreen.closeAll();
			}
		}
	};
}
