package com.obvaren.license.enumeration;

/**
 * Type de système exploitation.
 * 
 */
public enum SystemType {

    /**
     * Aucun supporté.
     */
    UNSUPPORTED,
    /**
     * Windows.
     */
    WINDOWS,
    /**
     * Linux.
     */
    LINUX;

	/**
	 *
	 * @return The current system type
	 */
	public static SystemType getCurrentType() {
		SystemType result = SystemType.UNSUPPORTED;
		
		// Matching is case-insensitive and Windows is tested first. Any other OS is UNSUPPORTED.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {
			result = SystemType.WINDOWS;
		} else if (System.getProperty("os.name").toLowerCase().indexOf("linux") > -1) {
			result = SystemType.LINUX;
		}
		
		return result;
	}

}
