/*
 * Action listener for an OK button, with fireEvent to raise its click.
 */
package com.obvaren.gespage.interfaces.listeners;

import jp.co.velralio.dsdk.panel.event.ActionListener;

public interface IOkButtonListener extends ActionListener {
	public void fireEvent();
}
