/*
 * Gates outgoing messages on the communication manager's state. activeProcess and stopProcess set
 * a shared flag, and sendMessage hands a message to the configured target only while the flag is
 * set. It returns whether the message was handed over.
 */
package com.obvaren.gespage.impl.listeners;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.ServletConfig;

import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.osgi.service.comManager.StatueListener;

public class ServletListener implements StatueListener {

	/**
	 * The flag is static, so it is shared by every instance. It starts false, so any send before
	 * activeProcess returns false and sends nothing.
	 */
	private static boolean canSend = false;
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

	public static boolean sendMessage(String message) {
		Logs.info("ServletListener", "sendMessage", "canSend: " + canSend);
		if (canSend) {
			ServletConfig sc = ServletConfig.getInstance();
			Logs.info("ServletListener", "sendMessage", "message: " + message);
			ComManager.getInstance().sendMessage(sc.getTargetId(), message);
			return true;
		}
		return false;
	}

	@Override
	public void activeProcess() {
		Logs.info(className, "activeProcess", this);
		canSend = true;
	}

	@Override
	public void stopProcess() {
		Logs.info(className, "stopProcess", this);
		canSend = false;
	}

}
