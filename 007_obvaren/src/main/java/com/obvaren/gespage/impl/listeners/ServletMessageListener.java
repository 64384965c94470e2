package com.obvaren.gespage.impl.listeners;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.LoginManager;
import com.obvaren.gespage.manager.LogoutManager;

import jp.co.velralio.dsdk.osgi.service.comManager.MessageListener;

/**
 * The Xlet-side twin of the card-reader bundle's XletMessageListener: a card read by the bundle
 * ("CARD data") logs its user in, or logs out the user logged in.
 */
public class ServletMessageListener implements MessageListener {

	private String className = "[ServletMessageListener]";

	public void processor(Object obj) {
		Logs.info(className, "processor", obj);
		// Non-String messages and messages without the "CARD " prefix are ignored.
		if (obj instanceof String && ((String) obj).startsWith("CARD ")) {
			String card = ((String) obj).substring("CARD ".length()).trim();
			// Any card read logs out the user who is logged in; the card's id is not compared. A
			// login happens only when the device is not paused.
			if (LoginManager.getInstance().isLogged()) {
				LogoutManager.getInstance().logout();
			} else if (!DataAccessCenter.getInstance().getDeviceParams().isIsDevicePaused()) {
				LoginManager.getInstance().connect("card", null, null, card, false);
			}
		}
	}
}
