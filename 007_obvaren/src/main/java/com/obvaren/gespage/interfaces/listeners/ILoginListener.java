/*
 * Single callback raised when the user logs out.
 */
package com.obvaren.gespage.interfaces.listeners;

public interface ILoginListener {
	public void fireEventLogout();
}
