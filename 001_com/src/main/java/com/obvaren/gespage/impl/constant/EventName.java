/*
 * String identifiers for status and swipe-card events; each value is CamelCase ending in Event,
 * except DEVICE_PROCESSING.
 */
package com.obvaren.gespage.impl.constant;

public class EventName {

/************************************************************************************************
*************************                      Status Event                 **********************
***********************************************************************************************/
	
	public static final String STATUS_LOGOUT_EVENT = "StatusLogoutEvent";
	public static final String STATUS_EVENT = "StatusEvent";

	
/**********************************************************************************************************
 *************************                     Swipe Card Event        ********************************
 **********************************************************************************************************/
		
	public static final String LOCK_SWIPE_CARD_EVENT = "LockSwipCardEvent";
	public static final String LOGOUT_EVENT = "LogoutEvent";
	public static final String RELOAD_SCREEN_EVENT = "ReloadScreenEvent";
	public static final String RELOAD_DIALOG_EVENT = "ReloadDialogEvent";
	/**
	 * Starts with a lower-case letter and has no Event suffix.
	 */
	public static final String DEVICE_PROCESSING = "deviceProcessing";
	public static final String DISPLAY_KEYBOARD_EVENT = "DisplayKeyboardEvent";
	
	
	
}
