/*
 * Abstract base for panel event receivers that overrides SsdkEventReceiver's permission getter as
 * final, so every subclass reports the same app-event permission string.
 */
package com.obvaren.gespage.impl.panel;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

public abstract class PanelEventReceiver extends SsdkEventReceiver {

	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
	
	@Override
	protected final String getEventPermission() {
		return EVENT_PERMISSION;
	}

}
