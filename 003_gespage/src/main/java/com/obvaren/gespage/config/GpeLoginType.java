/*
 * Maps login modes to lowercase codes such as "keypad_up". fromValue returns the constant whose
 * code matches exactly, and throws IllegalArgumentException for any other string or for null.
 */
package com.obvaren.gespage.config;

public enum GpeLoginType {

	NONE				("none"),
	CARD				("card"),
	CARD_P				("card_p"),
	CARD_N				("card_n"),
	KEYPAD_P			("keypad_p"),
	KEYPAD_U			("keypad_u"),
	KEYPAD_UP			("keypad_up");
	
    private final String value;

    // Constructor
    private GpeLoginType(String value) {
        this.value = value;
    }

    // Obtain the value
    public String getValue() { return value; }

        // Lookup method
        public static GpeLoginType fromValue(String value) {
            for (GpeLoginType name : values()) {
                if (name.value.equals(value))  {
                    return name;
                }
            }
            throw new IllegalArgumentException();
        }	
}
