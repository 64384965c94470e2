package com.obvaren.gespage.ssl;

import com.obvaren.gespage.log.Logs;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class GespageHostnameVerifier implements HostnameVerifier {
	/**
	 * Simple class name in brackets, e.g. "[GespageHostnameVerifier]"; with no package,
	 * lastIndexOf gives -1, so +1 keeps the whole name.
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";
	public boolean verify(String name, SSLSession session) {
		Logs.info(className, "verify", "verify return true");
		return true;
	}
}
