/*
 * Login type strings: NONE is "none", the card types are card, card_n and card_p, and the keypad
 * types are keypad_up, keypad_p and keypad_u.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Login types supported by the application.
 *
 */
public class LoginTypes {
	
	public static final String NONE = "none";
	public static final String TYPE_CARD = "card";
	public static final String TYPE_CARD_N = "card_n";
	public static final String TYPE_KEYPAD_UP = "keypad_up";
	public static final String TYPE_CARD_P = "card_p";
	public static final String TYPE_KEYPAD_P = "keypad_p";
	public static final String TYPE_KEYPAD_U = "keypad_u";
}
