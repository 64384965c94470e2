package com.obvaren.gespage.usb.core.hid.prox;

/**
 * HID keyboard usage codes (usage page 0x07) as the text they type. Card readers that act as a
 * keyboard send one usage code per character and end the card with Enter.
 * Plain Java: the Android app's HidKsrDriver uses this same class.
 */
public class KeyBoard {

    /**
     * Typed text from usage 0x04 (a) to 0x38 (/), one character per code, without and with shift;
     * '\0' marks the keys that type no text (0x28 to 0x2b: Enter, Escape, Backspace, Tab).
     */
    private static final String PLAIN = "abcdefghijklmnopqrstuvwxyz1234567890\0\0\0\0 -=[]\\#;'`,./";
    private static final String SHIFT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()\0\0\0\0 _+{}|~:\"~<>?";
    /**
     * Keypad usages 0x54 to 0x63; shift does not change them.
     */
    private static final String KEYPAD = "/*-+\0" + "1234567890.";

    /**
     * Returns the text of a key.
     * @param lowerHexCode the usage code in two lower-case hex digits, e.g. "04".
     * @param shift true if a shift key is held.
     * @return the typed text, "" for "00" (no key), "ENTER" for "28", "Keypad ENTER" for "58",
     * or null for a key that types no text.
     */
    public String getData(String lowerHexCode, boolean shift) {
        // The special codes are checked before parsing, so Enter gives a word even though its
        // table slot is '\0'.
        if ("00".equals(lowerHexCode)) {
            return "";
        } else if ("28".equals(lowerHexCode)) {
            return "ENTER";
        } else if ("58".equals(lowerHexCode)) {
            return "Keypad ENTER";
        }
        int code;
        try {
            // Input that is not hex, such as "zz", gives null, the same as a key that types no
            // text.
            code = Integer.parseInt(lowerHexCode, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        char c = '\0';
        // The index is the code minus 0x04: "1e" is 30, and 30 - 4 = 26 is the '1' or '!' slot.
        // Codes past both tables, such as 0xe1, leave '\0' and so give null.
        if (code >= 0x04 && code < 0x04 + PLAIN.length()) {
            c = (shift ? SHIFT : PLAIN).charAt(code - 0x04);
        } else if (code >= 0x54 && code < 0x54 + KEYPAD.length()) {
            c = KEYPAD.charAt(code - 0x54);
        }
        return c == '\0' ? null : String.valueOf(c);
    }
}
