/*
 * Converts an HTML string to styled text, picking the Html.fromHtml overload that the running API
 * level supports.
 */
package com.obvaren.gespage.impl.tools;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class UtilsAndroid {

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		Spanned result;
		// API 24 (N) and later take the legacy mode flag, and older versions use the deprecated
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

}
