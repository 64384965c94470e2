package com.obvaren.gespage.popup.client.core;

/**
 * Enumeration for the different popup modes available
 */
public enum PopupMode {

	ACCOUNT, DYNAMICACCOUNT, ANONYMOUS;
	
	/**
	 * Get enum element name
	 */
	public String toString() {
		// These labels are the strings that getPopupMode parses back.
		switch (this) {
		case ACCOUNT:
			return "account";
		case DYNAMICACCOUNT:
			return "dynamic_account";
		case ANONYMOUS:
			return "anonymous";
		default:
			return null;
		}
	}
	
	/**
	 * Get the Popup mode from a string
	 */
	public static PopupMode getPopupMode(String popup_mode) {
		// Exact match on the lowercase labels; null or unknown strings, including "account", all
		// map to ACCOUNT.
		if(popup_mode != null) {
			if(popup_mode.equals(DYNAMICACCOUNT.toString())) {
				return DYNAMICACCOUNT;
			} else if(popup_mode.equals(ANONYMOUS.toString())) {
				return ANONYMOUS;
			} else {
				return ACCOUNT;
			}
		} else {
			return ACCOUNT;
		}
	}
}
