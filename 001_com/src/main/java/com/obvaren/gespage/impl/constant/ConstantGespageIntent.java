/*
 * Intent extra keys for the server IP, port and SSL flag, plus fully qualified action strings for
 * input, status, configuration and setup requests.
 */
package com.obvaren.gespage.impl.constant;

public class ConstantGespageIntent {
	
	
	public static final String EXTRA_SERVER_IP = "GESPAGE_SERVER_IP";
	public static final String EXTRA_SERVER_PORT = "GESPAGE_SERVER_PORT";
	public static final String EXTRA_SSL = "GESPAGE_SSL";
	
    public static final String SHOW_SOFT_INPUT_REQUEST_COMMAND = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND";
    public static final String SHOW_SOFT_INPUT_REQUEST_RECEIVER = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_RECEIVER";
	/**
	 * Its value ends in STATUS_REQUEST_COMMAND under the ui.command prefix, and code matching on
	 * this constant uses that exact string.
	 */
	public static final String STATUS_REQUEST_RECEIVER = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.STATUS_REQUEST_COMMAND";

	public static final String GET_CONFIG_HDD_COMMAND = "com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND";
	public static final String GET_CONFIG_HDD_RECEIVER = "com.obvaren.gespage.impl.wrapper.auth.receiver.GET_CONFIG_HDD_RECEIVER";
	public static final String SETUP_REQUEST_COMMAND = "com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND";
	/**
	 * Its package prefix differs from that of SETUP_REQUEST_COMMAND; actions are matched as whole
	 * strings, so the two are independent values.
	 */
	public static final String SETUP_REQUEST_RECEIVER = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SETUP_REQUEST_RECEIVER";

}
