/*
 * Holds currency constants whose string code is the same as the constant's own name, for example
 * USD maps to "USD". fromValue scans the constants in declaration order and returns the first
 * exact, case-sensitive match. A lowercase "usd", an unlisted code or null throws
 * IllegalArgumentException.
 */
package com.obvaren.gespage.config;

public enum GpeCurrencyCode {

	EUR					("EUR"),
	ARS					("ARS"),
	AUD					("AUD"),
	BBD					("BBD"),
	BMD					("BMD"),
	BSD					("BSD"),
	BND					("BND"),
	KYD					("KYD"),
	CAD					("CAD"),
	CLP					("CLP"),
	COP					("COP"),
	XCD					("XCD"),
	SVC					("SVC"),
	FJD					("FJD"),
	GYD					("GYD"),
	HKD					("HKD"),
	LRD					("LRD"),
	MXN					("MXN"),
	NAD					("NAD"),
	NZD					("NZD"),
	SGD					("SGD"),
	SBD					("SBD"),
	SRD					("SRD"),
	TVD					("TVD"),
	USD					("USD"),

	//Asia
	JPY					("JPY"),
	CNY					("CNY"),
	
	
	//Europe
	GBP					("GBP"),
	
	//Others
	SYP					("SYP"),
	SHP					("SHP"),
	LBP					("LBP"),
	JEP					("JEP"),
	IMP					("IMP"),
	GGP					("GGP"),
	GIP					("GIP"),
	FKP					("FKP"),
	EGP					("EGP");

	private final String value;

	// Constructor
	private GpeCurrencyCode(String value) {
		this.value = value;
	}

	// Obtain the value
	public String getValue() { return value; }

	// Lookup method
	public static GpeCurrencyCode fromValue(String value) {
		for (GpeCurrencyCode name : values()) {
			if (name.value.equals(value))  {
				return name;
			}
		}
		throw new IllegalArgumentException();
	}	
}
