package com.obvaren.gespage.impl.auth;

import android.content.Context;

import com.obvaren.gespage.impl.auth.ui.UIEventReceiver;
import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * Facade class initialize framework classes using by SDK implementation.
 */
public class UIFacade {
	private static String ACTION_SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
	private AuthWindowManager mWinManager;
	private UIEventReceiver mUIEventListener = new UIEventReceiver() {
		@Override
		protected void onReceiveEvent(SsdkEvent event) {
			// close the window when display is restricted, reopen it when the restriction is lifted.
			if (ACTION_SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN.equals(event.getAction())) {
				// A missing RESTRICT extra counts as unrestricted.
				boolean isRestricted = event.getExtras().getBoolean("RESTRICT", false);
				// The state is stored first, since open() refuses while restricted or UNKNOWN.
				mWinManager.setDispAuthScreenRestrictedState(isRestricted);
				if (isRestricted && mWinManager.isWindowOpened()) {
					mWinManager.close();
				} else if (!isRestricted && !mWinManager.isWindowOpened()) {
					// open() may still return false if no view has been set yet.
					mWinManager.open();
				}
			}
		}
	};

	void prepare(Context context) {
		// initialize window manager
		AuthWindowManager.init(context);
		mWinManager = AuthWindowManager.getInstance();

		// register UI event listener
		String[] actions = new String[] { ACTION_SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN };
		mUIEventListener.register(context, actions);
	}
}
