/*
 * Listens on OSGi EventAdmin for id reader and authentication events and turns card reads into
 * login page actions. start checks by reflection whether AaManager declares loginForLUI, then
 * registers this object as an EventHandler for both topic trees; stop unregisters it. The isAuth
 * flag, set on authentication success and cleared on logout, decides whether a card read logs the
 * user out or submits the card number. Serial smart card readers get fixed serial parameters when
 * they connect or wait. The injected setters must run before start and before any event arrives.
 */
package com.obvaren.gespage.aa.card;

import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.xoaframework.aa.AaManager;
import net.xoaframework.idreader.DefaultHIDReaderEnabledState;
import net.xoaframework.idreader.IdReaderManager;
import net.xoaframework.idreader.device.IdReader;
import net.xoaframework.idreader.event.IdReaderEvent;
import net.xoaframework.idreader.exception.InvalidValueException;
import net.xoaframework.ui.local.definition.eventmanager.EventManager;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.springframework.osgi.context.BundleContextAware;
import org.springframework.security.Authentication;

/**
 * Event handler that listens to id reader and authentication events, configures serial card readers
 * and turns card reads into login or logout actions.
 */

public class CardReaderEventHandler implements EventHandler, BundleContextAware {

	private final String aaManagerClassName = "net.xoaframework.aa.AaManager";
	private final String aaManagerMethodName = "loginForLUI";
	
	public final String AuthTopicRoot = "system/AAAQ/AuthenticationEvent/";
	public final String LogoutEventTopic = "LogoutEv";
	public final String SucessEventTopic = "AuthenticationSuccessEv";

	/**
	 * True only when AaManager declares a method named loginForLUI, compared ignoring case; it
	 * decides whether the current LUI authentication is read from AaManager and whether logout
	 * goes through AaManager or a loginCard page event.
	 */
	private boolean isSupportJavaLogin = false;
	/**
	 * Tracks whether a user is logged in, so that the next card read logs out instead of logging
	 * in.
	 */
	private boolean isAuth = false;

	private BundleContext bundleContext;

	private ServiceRegistration serviceRegistration;
	private IdReaderManager idReaderManager;

	private AaManager aaManager;

	private EventManager eventManager;

	public void start() {
		try {
			Class<?> clazz = Class.forName(aaManagerClassName);
			// getDeclaredMethods sees only methods declared on AaManager itself, not inherited
			// ones, so an inherited loginForLUI leaves the flag false.
			for (Method me : clazz.getDeclaredMethods()) {
				if (me.getName().equalsIgnoreCase(aaManagerMethodName))
					isSupportJavaLogin = true;
			}
		} catch (ClassNotFoundException e) {
			// without java login support, the loginCard events are used instead
		}

		// The wildcards subscribe to every subtopic under both roots; handleEvent matches exact
		// topics and ignores any others.
		String[] topics = {"system/idreader/IdReaderEvent/*", AuthTopicRoot + "*"};
		Dictionary<String, Object> d = new Hashtable<String, Object>();
		d.put(EventConstants.EVENT_TOPIC, topics);
		serviceRegistration = bundleContext.registerService(EventHandler.class.getName(), this, d);
	}

	public void stop() {
		if(serviceRegistration != null){
			serviceRegistration.unregister();
		}
	}

	@Override
	public void handleEvent(Event event) {
		if (event.getTopic().equals(AuthTopicRoot + SucessEventTopic)) {
			isAuth = true;
		} else if (event.getTopic().equals(AuthTopicRoot + LogoutEventTopic)) {
			Object value = event.getProperty("AaUI");
			// Falls back to RUI when the event has no AaUI property, so only a logout explicitly
			// marked LUI touches the Gespage user state.
			AaManager.AaUI type = AaManager.AaUI.RUI;
			if (value != null && value instanceof AaManager.AaUI) {
				type = (AaManager.AaUI) value;
			}
			isAuth = false;
			Authentication auth = (Authentication) event.getProperty("Authentication");
			if (auth != null && type.equals(AaManager.AaUI.LUI)) {
				String loginId = auth.getName();
				if (loginId != null) {
					DataAccessCenter dac = DataAccessCenter.getInstance();
					// The login id is matched by suffix against the current Gespage user id; on a
					// match the user is marked disconnected, and the copy session is closed only
					// once all jobs have finished.
					if (loginId.endsWith(dac.getGpUser().getUserId())) {
						dac.getGpUser().setConnected(false);
						if (dac.getGpCopySession().isAllJobsFinished())
							dac.getCocadClientService().closeCopySession();
					}
				}
			}
			// The pending error is cleared on every logout, whichever UI it came from.
			ErrorManager em = ErrorManager.getInstance();
			em.setHasError(false);
		} else if (event.getTopic().equals("system/idreader/IdReaderEvent/" + IdReaderEvent.IdReaderEventType.IdReaderConnectedEv)
				|| event.getTopic().equals("system/idreader/IdReaderEvent/" + IdReaderEvent.IdReaderEventType.IdReaderWatingEv)) {
			String id = (String) event.getProperty("idReaderDeviceId");
			IdReader idReader = idReaderManager.getIdReader(id);
			// An unknown device id is ignored.
			if (idReader == null) {
				return;
			}
			Map<String, String> deviceInfo = idReader.getDeviceInfo();
			Map<String, Class<?>> option = idReader.getOption();
			// Only serial smart card readers are configured; other reader types are left as they
			// are.
			if (deviceInfo.get("DeviceType").equalsIgnoreCase("Serial Smart Card Reader")) {
				processSerialReaderConnected(idReader, option);
			}
		} else if (event.getTopic().equals(
				"system/idreader/IdReaderEvent/" + IdReaderEvent.IdReaderEventType.IdReaderDataReceiveEv)) {
			IdReaderEvent.IdReaderDataType idReaderDataType = (IdReaderEvent.IdReaderDataType) event.getProperty("idReaderDataType");
			String data = "";
			if (idReaderDataType.equals(IdReaderEvent.IdReaderDataType.String)) {
				// With java login support, AaManager's current LUI authentication can only set
				// isAuth to true; an absent or unauthenticated one leaves the flag unchanged.
				if (isSupportJavaLogin) {
					Authentication authentication = aaManager.getAuthenticationForLUI();
					if (authentication != null && authentication.isAuthenticated()) {
						isAuth = authentication.isAuthenticated();
					}
				}
				// Any card read while authenticated is treated as a logout, whoever's card it is.
				if (isAuth) {
					if (isSupportJavaLogin) {
						aaManager.logoutForLUI();
					} else {
						eventManager.getEventProcessor().processEvent("loginCard", "goLogout", "");
					}

				} else {
					data = (String) event.getProperty("idReaderData");
					if (isSupportJavaLogin) {
						eventManager.getEventProcessor().processEvent("loginCard", "submitCardno", data);
					} else {
						eventManager.getEventProcessor().processEvent("loginCard", "submitCardno", data);
					}
				}
			} else if (idReaderDataType.equals(IdReaderEvent.IdReaderDataType.ByteArray)) {
				if (isSupportJavaLogin) {
					Authentication authentication = aaManager.getAuthenticationForLUI();
					if (authentication != null && authentication.isAuthenticated()) {
						isAuth = authentication.isAuthenticated();
					}
				}
				if (isAuth) {
					if (isSupportJavaLogin) {
						aaManager.logoutForLUI();
					} else {
						eventManager.getEventProcessor().processEvent("loginCard", "goLogout", "");
					}
				} else {
					byte[] dataByte = (byte[]) event.getProperty("idReaderData");
					// The bytes are read as an unsigned big-endian number and written as lowercase
					// hex, zero-padded to at least 40 digits; for example the bytes 0x01, 0xAB
					// become 37 zeros followed by 1ab, while input longer than 20 bytes gives more
					// digits.
					data = String.format("%040x", new BigInteger(1, dataByte));
					if (isSupportJavaLogin) {
						eventManager.getEventProcessor().processEvent("loginCard", "submitCardno", data);
					} else {
						eventManager.getEventProcessor().processEvent("loginCard", "submitCardno", data);
					}
				}
			}
		}
	}

	/**
	 * Builds a configuration only from the int-typed options the reader advertises under the names
	 * baud, databits, stopbits or parity (case-insensitive), setting 115200, 8, 1 and 0; any other
	 * option is left out. An InvalidValueException from configure is swallowed, so event handling
	 * goes on.
	 */
	private void processSerialReaderConnected(IdReader idReader, Map<String, Class<?>> option) {
		Map<String, Object> configuration = new HashMap<String, Object>();
		Iterator<String> it = option.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Class<?> type = option.get(key);
			if (key.equalsIgnoreCase("baud") && type.equals(int.class)) { //$NON-NLS-1$
				configuration.put(key, 115200);
				continue;
			} else if (key.equalsIgnoreCase("databits") && type.equals(int.class)) { //$NON-NLS-1$
				configuration.put(key, 8);
				continue;
			} else if (key.equalsIgnoreCase("stopbits") && type.equals(int.class)) { //$NON-NLS-1$
				configuration.put(key, 1);
				continue;
			} else if (key.equalsIgnoreCase("parity") && type.equals(int.class)) { //$NON-NLS-1$
				configuration.put(key, 0);
				continue;
			}
		}

		try {
			idReader.configure(configuration);
		} catch (InvalidValueException e) {
			// ignore
		}
	}

	/**
	 * Besides storing the manager, this turns off raw key codes and enables the default HID card
	 * reader in synchronous mode; a null manager is stored without those calls.
	 */
	public void setIdReaderManager(IdReaderManager idReaderManager) {
		this.idReaderManager = idReaderManager;
		if(idReaderManager!=null){
			idReaderManager.setUseRawKeyCodes(false);
			idReaderManager.setUseDefaultHIDCardReader(DefaultHIDReaderEnabledState.enabled_synchronous);
		}
	}

	public void setAaManager(AaManager aaManager) {
		this.aaManager = aaManager;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public void setBundleContext(BundleContext bundleContext) {
		this.bundleContext = bundleContext;
	}

}
