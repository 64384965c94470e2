/*
 * Names of the setup and temporary properties files.
 */
package com.obvaren.gespage.impl.constant;

public class ConstantFileName {
	
	public static final String SETUP_FILE_NAME = "GespageSetupFile.properties";
	public static final String TMP_FILE_NAME = "GespageTemp.properties";

}
