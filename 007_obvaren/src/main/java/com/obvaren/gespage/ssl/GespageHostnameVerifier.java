package com.obvaren.gespage.ssl;

import com.obvaren.gespage.d.a;
import com.sun.net.ssl.HostnameVerifier;

public class GespageHostnameVerifier implements HostnameVerifier {
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";
	public boolean verify(String name, String session) {
		a.c(className, "verify", "verify return true");
		return true;
	}
}
