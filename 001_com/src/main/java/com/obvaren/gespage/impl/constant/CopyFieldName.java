/*
 * Strings for copy size names and ink modes. A name that would start with a digit gets an F_
 * prefix, and an underscore between digits stands for a decimal point, as in F_9_5X11 = "9.5X11".
 */
package com.obvaren.gespage.impl.constant;

public class CopyFieldName {
	public static final String A0 = "A0";
	public static final String A1 = "A1";
	public static final String A2 = "A2";
	public static final String A3 = "A3";
	public static final String A4 = "A4";
	public static final String A5 = "A5";
	public static final String A6 = "A6";
	public static final String A7 = "A7";
	public static final String B0 = "B0";
	public static final String B1 = "B1";
	public static final String B2 = "B2";
	public static final String B3 = "B3";
	public static final String B4 = "B4";
	public static final String B5 = "B5";
	public static final String B6 = "B6";
	public static final String B7 = "B7";
	/**
	 * DEFAULT is mixed-case "Default" and ANY below is lower-case "any", while the size values are
	 * upper-case, so comparisons must use the exact case.
	 */
	public static final String DEFAULT = "Default";
	/**
	 * SCAN and FAX share this list with the size names.
	 */
	public static final String SCAN = "SCAN";
	public static final String LEGAL = "LEGAL";
	public static final String ANSI_C = "ANSI_C";
	public static final String QUARTO = "QUARTO";
	public static final String F_11X17 = "11X17";
	public static final String STATEMENT = "STATEMENT";
	public static final String F_10X14 = "10X14";
	public static final String EXECUTIVE = "EXECUTIVE";
	/**
	 * "13X19.2" is distinct from F_13X19's "13X19".
	 */
	public static final String F_13X19_2 = "13X19.2";
	public static final String LETTER = "LETTER";
	public static final String F_24X36 = "24X36";
	public static final String F_13X19 = "13X19";
	public static final String F_12X18 = "12X18";
	public static final String F_12X14_5 = "12X14.5";
	public static final String F_9_5X11 = "9.5X11";
	public static final String F_13X18 = "13X18";
	public static final String F_11X14 = "11X14";
	public static final String ENVELOPE_DL = "ENVELOPE_DL";
	public static final String FOLIO = "FOLIO";
	/**
	 * Ink values are lower-case; "colour" uses the British spelling, and "bw" equals
	 * CocadBodyName.QUERY_BW.
	 */
	public static final String INK_COLOR = "colour";
	public static final String INK_BW = "bw";
	
	public static final String ANY = "any";
	public static final String C5 = "C5";
	public static final String C6 = "C6";
	/**
	 * F_8K and F_16K carry the F_ prefix only because their values begin with a digit.
	 */
	public static final String F_8K = "8K";
	public static final String F_16K = "16K";
	public static final String F_8X10_5 = "8X10.5";
	public static final String F_8X13 = "8X13";
	public static final String F_15X11 = "15X11";
	public static final String F_10X15 = "10X15";
	public static final String RA4 = "RA4";
	public static final String SRA4 = "SRA4";
	public static final String SRA3 = "SRA3";
	public static final String FAX = "FAX";	
	
	
}
