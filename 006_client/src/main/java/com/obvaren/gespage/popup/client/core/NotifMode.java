package com.obvaren.gespage.popup.client.core;

/**
 * Enumeration for the different notification modes available
 */
public enum NotifMode {

	/**
	 * Plain constants with default names; nothing here parses them from strings.
	 */
	TRAY_ICON, POPUP_WINDOW;

}
