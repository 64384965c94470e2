/*
 * Maps each authentication mode to a fixed text label and back, so a mode can be read from
 * configuration text. Null or unknown text always falls back to NONE.
 */
package com.obvaren.gespage.popup.client.core;

/**
 * Enumeration for the different Authentification modes available
 */
public enum GpePopupAuth {

	NONE, USERNAME_WITH_ECHO, USERNAME_NO_ECHO, LOGIN_PASSWORD, CARD, PRINTCODE;

	/**
	 * Get the enum element name
	 */
	public String toString() {
		// Each label is the exact text that getPopupAuth compares against, so changing one changes
		// which input strings are recognized.
		switch (this) {
		case NONE:
			return "No";
		case USERNAME_WITH_ECHO:
			return "UserNameWithEcho";
		case USERNAME_NO_ECHO:
			return "UserNameNoEcho";
		case LOGIN_PASSWORD:
			return "LoginPassword";
		case CARD:
			return "Card";
		case PRINTCODE:
			return "PrintCode";
		default:
			return null;
		}
	}
	
	/**
	 * Get the authentification mode from a string
	 */
	public static GpePopupAuth getPopupAuth(String auth) {
		// Comparison uses equals, so it is case-sensitive: "card" in lowercase, the label "No"
		// itself and any other unmatched text all reach NONE through the final else.
		if(auth != null) {
			if(auth.equals(USERNAME_WITH_ECHO.toString())) {
				return USERNAME_WITH_ECHO;
			} else if(auth.equals(USERNAME_NO_ECHO.toString())) {
				return USERNAME_NO_ECHO;
			} else if(auth.equals(LOGIN_PASSWORD.toString())) {
				return LOGIN_PASSWORD;
			} else if(auth.equals(CARD.toString())) {
				return CARD;
			} else if(auth.equals(PRINTCODE.toString())) {
				return PRINTCODE;
			} else {
				return NONE;
			}
		} else {
			return NONE;
		}
	}
}
