/*
 * Pairs each access right with its lowercase string code. fromValue does the reverse: it scans all
 * constants for an exact, case-sensitive match. It throws IllegalArgumentException when nothing
 * matches, and a null value throws as well.
 */
package com.obvaren.gespage.config;

public enum GpeAccessType {

	PRINT_BW			("print_bw"),
	PRINT_COLOUR		("print_colour"),
	COPY_BW				("copy_bw"),
	COPY_COLOUR			("copy_colour"),
	SCAN_TO_FILE		("scan_tofile"),
	SCAN_TO_EFILE		("scan_toefile"),
	SCAN_TO_MAIL		("scan_tomail"), 
	IFAX				("ifax"),
	FAX					("fax"),
	ADMIN				("admin"),
	DONT_CHARGE			("dont_charge");
	
    private final String value;

    // Constructor
    private GpeAccessType(String value) {
        this.value = value;
    }

    // Obtain the value
    public String getValue() { return value; }

        // Lookup method
        public static GpeAccessType fromValue(String value) {
            for (GpeAccessType name : values()) {
                if (name.value.equals(value))  {
                    return name;
                }
            }
            throw new IllegalArgumentException();
        }	
}
