/*
 * Acts as one shared X.509 trust manager: client certificate checks only log and accept, while
 * server checks log and then defer to the platform's default trust manager, which is looked up on
 * first use and cached. Failures from that check reach callers as IllegalStateException with the
 * original cause attached.
 */
package com.obvaren.gespage.ssl;

import com.obvaren.gespage.log.Logs;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

public class SSLManager implements X509TrustManager {
	private static SSLManager instance = null;
	private X509TrustManager platformTrustManager = null;
	/**
	 * Simple class name in brackets, e.g. "[SSLManager]", used as the log tag.
	 */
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
		Logs.info(className, "isClientTrusted", "");
		return true;
	}

	public void checkClientTrusted(X509Certificate[] cert, String authType) {
		// The result is ignored, so this accepts any chain it is given.
		isClientTrusted(cert);
	}

	public void checkServerTrusted(X509Certificate[] cert, String authType) {
		// Only logs; the delegated check below decides acceptance.
		isServerTrusted(cert);
		try {
			defaultTrustManager().checkServerTrusted(cert, authType);
		} catch (GeneralSecurityException e) {
			// Wrapped because this checkServerTrusted declares no checked exceptions.
			throw new IllegalStateException("Server certificate not trusted", e);
		}
	}

	/**
	 * The platform's trust manager, looked up once, as the Android app's SSLManager does.
	 */
	private synchronized X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		if (platformTrustManager == null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					platformTrustManager = (X509TrustManager) tm;
					break;
				}
			}
			if (platformTrustManager == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	public boolean isServerTrusted(X509Certificate[] cert) {
		Logs.info(className, "isServerTrusted", "");
		return true;
	}
}
