/*
 * Callbacks an authentication screen implements for login and password entries, connecting, and
 * the public and admin buttons.
 */
package com.obvaren.gespage.interfaces.listeners;

public interface IAuthenticateListener {
	public void fireEventLogin(String result);
	public void fireEventPassword(String result);
	public void fireEventConnect(boolean result);
	public void fireEventPublicButton();
	public void fireEventAdmin();
}
