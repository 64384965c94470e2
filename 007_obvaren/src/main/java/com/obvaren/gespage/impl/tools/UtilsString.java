package com.obvaren.gespage.impl.tools;

import java.util.StringTokenizer;

/**
 * String helpers (plain-Java copy of the Android app's UtilsString, with the members the Xlet
 * uses).
 */
public class UtilsString {

	/**
	 * Returns the string with every occurrence of oldString replaced by newString.
	 */
	public static String replace(String str, String oldString, String newString) {
		String finalString = str;
		if (str != null) {
			StringBuffer sb = new StringBuffer(str);
			int index = sb.toString().indexOf(oldString);
			while (index != -1) {
				sb.replace(index, index + oldString.length(), newString);
				// Resume after the inserted text, so a newString that contains oldString is not
				// matched again.
				index = sb.toString().indexOf(oldString, index + newString.length());
			}
			finalString = sb.toString();
		}
		return finalString;
	}

	/**
	 * Return a new String, from the index of the first toFind char occurrence of
	 * toBe found until end charactere occurrence of end char.
	 */
	public static String subString(String str, char toBeFound, char end) {
		int startIndex = str.indexOf(toBeFound);
		int endIndex = str.indexOf(end, startIndex + 1);
		String newString = str;

		// If toBeFound is absent, str comes back unchanged; if end is absent, the rest is kept.
		// Example: "a(bc)d" with '(' and ')' gives "bc".
		if (startIndex != -1) {
			if (endIndex != -1) {
				newString = str.substring(startIndex + 1, endIndex);
			} else {
				newString = str.substring(startIndex + 1);
			}
		}
		return newString;
	}

	/**
	 * Splits a string with a deliminator.
	 */
	public static String[] split(String str, String delimiters) {
		StringTokenizer st = new StringTokenizer(str, delimiters);
		String[] result = null;
		if (delimiters != null) {
			int i = 0;
			// Empty tokens are skipped: "a,,b" split on "," gives {"a", "b"}.
			result = new String[st.countTokens()];
			while (st.hasMoreTokens()) {
				result[i] = st.nextToken();
				i++;
			}
		}
		return result;
	}

	public static boolean isTrue(String value) {
		// Case-sensitive, so "TRUE" is false; null is false.
		return "true".equals(value) || "1".equals(value);
	}
}
