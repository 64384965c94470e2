package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.Logs.Logs;

import java.util.StringTokenizer;

public class UtilsString {

	public static String truncateWithEllipsis(String str, int limit, int keep) {

		try {
			// Strings that fit, or limits too small to hold the marker plus the kept tail, are
			// returned unchanged. E.g. limit 10, keep 2, "abcdefghijkl" gives "abc[...]kl".
			if (str.length() > limit && limit > "[...]".length() + keep) {
				String tmp = "";
				tmp += str.substring(0, limit - keep - "[...]".length()) + "[...]";
				str = tmp + str.substring(str.length() - keep);
			}
		} catch (IndexOutOfBoundsException ex) {
		}
		return str;
	}

	public static String getEndOfChar(String str, int keep) {
		try {
			// A keep larger than the length throws and the string is returned whole; a null str
			// throws NullPointerException.
			str = str.substring(str.length() - keep);
		} catch (IndexOutOfBoundsException ex) {
			Logs.error("UtilsString", "getEoC", "Index out of bounds, make sure that limit and keep is correct. The string :" + str + " hasn't been truncate");
		}
		return str;
	}

	/**
	 * Replaces the first occurrence of a string by another one
	 */
	public static String replaceFirstOccurence(String str, String oldString, String newString) {
		String finalString = str;
		if (str != null) {
			StringBuffer sb = new StringBuffer(str);
			int index = sb.toString().indexOf(oldString);
			if (index != -1) {
				// An empty oldString matches at 0, so newString is prepended.
				sb.replace(index, index + oldString.length(), newString);
				finalString = sb.toString();
			}
		}
		return finalString;
	}

	/**
	 * Replaces the last occurrence of a string by another one
	 */
	public static String replaceLastOccurence(String str, String oldString, String newString) {
		String finalString = str;
		if (str != null) {
			StringBuffer sb = new StringBuffer(str);
			int index = sb.toString().lastIndexOf(oldString);
			if (index != -1) {
				sb.replace(index, index + oldString.length(), newString);
				finalString = sb.toString();
			}
		}
		return finalString;
	}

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
				// The search resumes after the inserted text, so a newString containing oldString
				// does not loop. An empty oldString inserts newString between every character.
				index = sb.toString().indexOf(oldString, index + newString.length());
			}
			finalString = sb.toString();
		}
		return finalString;
	}

	/**
	 * Removes characters that are illegal in file names
	 */
	public static String removeIllegalStringInName(String str) {
		String result = str;
		if (result != null) {
			result = replace(result, "\\", "");
			result = replace(result, "/", "");
			result = replace(result, ":", "");
			result = replace(result, "*", "");
			result = replace(result, "?", "");
			result = replace(result, "\"", "");
			result = replace(result, "<", "");
			result = replace(result, ">", "");
			result = replace(result, "|", "");
		}

		return result;
	}

	/**
	 * Return a new String, from the index of the first toFind char occurrence of
	 * toBe found until end charactere occurrence of end char. If start char is
	 * not found, the initial string is returned If end char is not found, the
	 * substring is find to the end of string.
	 */
	public static String subString(String str, char toBeFound, char end) {
		int startIndex = str.indexOf(toBeFound);
		// endIndex is searched after startIndex, so an end char before the start char is skipped.
		int endIndex = str.indexOf(end, startIndex + 1);
		String newString = str;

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

		// The null check on delimiters comes after the tokenizer is built, so a null delimiter
		// string fails later at countTokens; a null str throws immediately.
		StringTokenizer st = new StringTokenizer(str, delimiters);
		String[] result = null;
		if (delimiters != null) {
			int i = 0;
			result = new String[st.countTokens()];
			while (st.hasMoreTokens()) {
				result[i] = st.nextToken();
				i++;
			}
		}

		return result;
	}

	/**
	 * Converts a joblist string to JSON by quoting keys and values around
	 * the '{', ':', ',' and '}' characters.
	 * 
	 * @return The JSON compatible.
	 */
	public static String getJSONFormatFromJoblist(String str) {

		String JSONObj = "";
		// No escaping is done: quotes, nested braces or colons inside values break the output.
		// E.g. "{a:1,b:2}" becomes {"a":"1","b":"2"}.
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == '{')
				JSONObj += "{\"";
			else if (str.charAt(i) == ':')
				JSONObj += "\":\"";
			else if (str.charAt(i) == ',')
				JSONObj += "\",\"";
			else if (str.charAt(i) == '}')
				JSONObj += "\"}";
			else
				JSONObj += str.charAt(i);
		}

		return JSONObj;

	}

	public static boolean isTrue(String value) {
		return "true".equals(value) || "1".equals(value);
	}

	public static boolean isActive(String state) {
		// Only the exact "INACTIVE" is inactive; null and other values count as active.
		return !"INACTIVE".equals(state);
	}

	public static boolean isNullOrEmpty(String str) {
		return "".equals(str) || str == null;
	}

}
