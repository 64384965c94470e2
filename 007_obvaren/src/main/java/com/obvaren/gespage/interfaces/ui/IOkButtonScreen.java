/*
 * Screen side of an OK button, called by its listener on each click.
 */
package com.obvaren.gespage.interfaces.ui;

public interface IOkButtonScreen {
	public void onClick();
}
