/*
 * Maps event constants to their mixed-case names, for example DEVICE_PROCESSING maps to
 * "deviceProcessing". fromValue needs the exact spelling, so "LockSwipCardEvent" matches but
 * "LockSwipeCardEvent" throws IllegalArgumentException.
 */
package com.obvaren.gespage.config;

/**
 * Event names in string
 */
public enum GpeEventName {

	DEVICE_PROCESSING		("deviceProcessing"),
	DISPLAY_KEYBOARD_EVENT	("DisplayKeyboardEvent"),
	LOCK_SWIPE_CARD_EVENT	("LockSwipCardEvent"),
	LOGOUT_EVENT			("LogoutEvent"),		
	RELOAD_DIALOG_EVENT		( "ReloadDialogEvent"),
	RELOAD_SCREEN_EVENT		( "ReloadScreenEvent"),	
	STATUS_EVENT			("StatusEvent"),
	STATUS_LOGOUT_EVENT		("StatusLogoutEvent");		
		
	private final String value;

	// Constructor
	private GpeEventName(String value) {
		this.value = value;
	}

	// Obtain the value
	public String getValue() { return value; }

	// Lookup method
	public static GpeEventName fromValue(String value) {
		for (GpeEventName name : values()) {
			if (name.value.equals(value))  {
				return name;
			}
		}
		throw new IllegalArgumentException();
	}	
}
