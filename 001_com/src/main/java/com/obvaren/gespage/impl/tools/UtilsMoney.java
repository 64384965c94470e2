/*
 * Maps an ISO 4217 currency code to a display symbol by checking four groups of codes in turn:
 * euro, dollar, yen and pound. Each match is logged.
 */
package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.Logs.Logs;

public class UtilsMoney {

	public static String getSymbolCurrency(String currency) {
		Logs.info("UtilsMoney", "getSC", "currency: "+currency);
		if (isEuro(currency)) {
			Logs.info("UtilsMoney", "getSC", "isEuro");
			return "\u20ac";
		} else if (isDollar(currency)) {
			Logs.info("UtilsMoney", "getSC", "isDollar");
			return "$";
		} else if (isYen(currency)) {
			Logs.info("UtilsMoney", "getSC", "isYen");
			return "\u00a5";
		} else if (isPound(currency)) {
			Logs.info("UtilsMoney", "getSC", "isPound");
			return "\u00a3";
		} else {
			// An unmatched code, including null, is returned unchanged, so callers may get a code
			// rather than a symbol.
			return currency;
		}
	}

	private static boolean isEuro(String currency) {
		// The constant comes first in equals, so a null currency returns false instead of
		// throwing.
		return "EUR".equals(currency);
	}

	private static boolean isDollar(String currency) {
		// These are codes whose currencies use the "$" sign, all of them named dollar or peso.
		return "ARS".equals(currency) || "AUD".equals(currency)
				|| "BBD".equals(currency) || "BMD".equals(currency)
				|| "BSD".equals(currency) || "BND".equals(currency)
				|| "KYD".equals(currency) || "CAD".equals(currency)
				|| "CLP".equals(currency) || "COP".equals(currency)
				|| "XCD".equals(currency) || "SVC".equals(currency)
				|| "FJD".equals(currency) || "GYD".equals(currency)
				|| "HKD".equals(currency) || "LRD".equals(currency)
				|| "MXN".equals(currency) || "NAD".equals(currency)
				|| "NZD".equals(currency) || "SGD".equals(currency)
				|| "SBD".equals(currency) || "SRD".equals(currency)
				|| "TVD".equals(currency) || "USD".equals(currency);
	}

	private static boolean isYen(String currency) {
		// Both the Japanese and Chinese codes map to the same ¥ sign.
		return "JPY".equals(currency) || "CNY".equals(currency);
	}

	private static boolean isPound(String currency) {
		// Codes for pound-named currencies, including the Middle Eastern ones, which all map to £.
		return "GBP".equals(currency) || "SYP".equals(currency)
				|| "SHP".equals(currency) || "LBP".equals(currency)
				|| "JEP".equals(currency) || "IMP".equals(currency)
				|| "GGP".equals(currency) || "GIP".equals(currency)
				|| "FKP".equals(currency) || "EGP".equals(currency);
	}

}
