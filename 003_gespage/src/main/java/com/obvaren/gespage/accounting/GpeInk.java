package com.obvaren.gespage.accounting;

/**
 * Ink values used in price keys; the strings match the "bw", "colour" and "any" used by
 * GpCopySession.
 */
public enum GpeInk {

	BW("bw"),
	CO("colour"),
	BC("any");
	
	private final String	value;
	
	
	/**
	 * Initializes any constant with the matching value
	 * @param value The value
	 */
	private GpeInk(final String value) {
		this.value = value;
	}
	
	
	/**
	 * Gets the value
	 * @return The value
	 */
	public String getValue() {
		return value;
	}
		
	/**
	 * Returns an element from its value
	 * @param value The value to lookup for
	 * @return The matching element
	 * @throws IllegalArgumentException if no element matches
	 */
	public static GpeInk fromValue(final String value) {
		
        for(GpeInk name: GpeInk.values()) {
            if(name.value.equals(value)) return name;
        }
        throw new IllegalArgumentException();
    }
	
	
	/**
	 * @return true for black and white or any ink
	 */
	public Boolean isBw() {
		// BC counts as both bw and colour, since "any" ink accepts either.
		if(	name().equals("BW") || 
			name().equals("BC")){
			return true;
		}
		return false;
	}
	
	
	/**
	 * @return true for colour or any ink
	 */
	public Boolean isColour() {
		if(	name().equals("CO") || 
				name().equals("BC")){
				return true;
			}
			return false;
	}
}
