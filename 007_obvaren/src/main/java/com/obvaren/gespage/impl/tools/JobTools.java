package com.obvaren.gespage.impl.tools;

import jp.co.velralio.dsdk.auth.external.ColorModeName;
import jp.co.velralio.dsdk.auth.external.DuplexModeName;

/**
 * Reads a detected job's colour mode, paper size and duplex mode as the server prices them.
 */
public class JobTools {

	public static boolean isMonochrome(ColorModeName colorMode) {
		return ColorModeName.MONOCHROME.equals(colorMode);
	}

	/**
	 * The server's format name of a paper size: "A4" for "A4" or "A4R" (rotated), "Default" when
	 * the size is unknown.
	 */
	public static String getFormat(String paperSize) {
		if (paperSize == null || paperSize.length() == 0) {
			return "Default";
		}
		String format = paperSize.toUpperCase();
		// "a4r" gives "A4" and "B5R" gives "B5". "LETTER" stays as it is because it does not match
		// the pattern.
		return format.matches("[A-Z][0-9]+R") ? format.substring(0, format.length() - 1) : format;
	}

	public static boolean isDuplex(DuplexModeName duplexMode) {
		// Only CHARGE_FACE_2 counts as duplex.
		return DuplexModeName.CHARGE_FACE_2.equals(duplexMode);
	}
}
