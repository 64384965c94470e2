package com.obvaren.gespage.ws;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the CoCaD answers and the string lists built from them.
 */
public class JSONTools {

	/**
	 * Decodes a JSON object into a flat map: strings as they are, numbers and booleans as text,
	 * nested objects and arrays kept as their JSON text.
	 * @return the map, or null when the text is not a JSON object
	 */
	public static Map<String, String> decode(String data) {
		try {
			JSONObject json = new JSONObject(data);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				Object value = json.get(key);
				// A JSON null becomes a Java null, not the text "null".
				map.put(key, JSONObject.NULL.equals(value) ? null : value.toString());
			}
			return map;
		} catch (JSONException e) {
			// Any text that isn't a JSON object gives null, never an exception.
			return null;
		}
	}

	/**
	 * Removes every occurrence of each token, e.g. ["a","b"] without [, ] and " gives a,b.
	 */
	public static String parseJson(String json, String[] tokens) {
		String result = json;
		for (String token : tokens) {
			// Tokens are removed in the given order, each at every place.
			result = result.replace(token, "");
		}
		return result;
	}

	public static boolean isTrue(String value) {
		// Only "true" and "1" count; null, "TRUE" and "yes" are false.
		return "true".equals(value) || "1".equals(value);
	}

	/**
	 * Replaces the first occurrence of a string by another one
	 */
	public static String replaceFirstOccurence(String str, String oldString, String newString) {
		String finalString = str;
		// A null input is returned as it is.
		if (str != null) {
			StringBuffer sb = new StringBuffer(str);
			// An empty oldString is found at 0, so newString is put in front.
			int index = sb.toString().indexOf(oldString);
			if (index != -1) {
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
			// An empty oldString is found at the end, so newString is appended.
			int index = sb.toString().lastIndexOf(oldString);
			if (index != -1) {
				sb.replace(index, index + oldString.length(), newString);
				finalString = sb.toString();
			}
		}
		return finalString;
	}
}
