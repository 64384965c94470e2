package com.obvaren.gespage.impl.auth;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

/**
 * Notification Receiver component to receive auth events from SSDK Framework in
 * authentication-kind correspondent logic application
 */
public abstract class AuthEventReceiver extends SsdkEventReceiver {
	/** Permission to use m-APIs. Required for each APIs. */
	private static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

	/**
	 * Final so every subclass is bound to the same framework permission when it registers for
	 * events.
	 */
	@Override
	protected final String getEventPermission() {
		return APP_EVENT_PERMISSION;
	}

}
