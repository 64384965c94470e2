package com.obvaren.gespage.ssl;

import com.obvaren.gespage.d.a;
import com.sun.net.ssl.X509TrustManager;

import java.security.cert.X509Certificate;

public class SSLManager implements X509TrustManager {
	private static SSLManager instance = null;
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";

	private SSLManager() {
	}

	public static SSLManager getInstance() {
		if (instance == null) {
			instance = new SSLManager();
		}
		return instance;
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public boolean isClientTrusted(X509Certificate[] cert) {
		a.c(className, "isClientTrusted", "");
		return true;
	}

	public boolean isServerTrusted(X509Certificate[] cert) {
		a.c(className, "isServerTrusted", "");
		return true;
	}
}
