/*
 * Carries the server address, the plain and SSL ports, and the flag choosing SSL, as public fields
 * with no checks.
 */
package com.obvaren.gespage.popup.client.core;

public class PopupServerConnection {
	public String serverIP;
	public Integer serverPort;
	public Integer serverPortSSL;
	public Boolean serverSSL;
	
	public PopupServerConnection(String serverIP, Integer serverPort,
			Integer serverPortSSL, Boolean serverSSL) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.serverPortSSL = serverPortSSL; 
		this.serverSSL = serverSSL; 
	}
}
