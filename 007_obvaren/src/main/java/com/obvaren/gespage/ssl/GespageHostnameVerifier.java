/*
 * Checks HTTPS hostnames by handing each decision to the platform's default verifier and logging
 * the result.
 */
package com.obvaren.gespage.ssl;

import com.obvaren.gespage.log.Logs;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GespageHostnameVerifier implements HostnameVerifier {
	/**
	 * Log tag built from the simple class name in brackets, e.g. "[GespageHostnameVerifier]".
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";
	// the platform's verifier, taken before this one is set as the default
	private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	public boolean verify(String name, SSLSession session) {
		// The platform's answer is returned unchanged.
		boolean verified = platformVerifier.verify(name, session);
		Logs.info(className, "verify", "verify return " + verified);
		return verified;
	}
}
