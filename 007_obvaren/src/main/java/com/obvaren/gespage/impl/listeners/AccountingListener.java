/*
 * Charges the session for each copy, print or scan the device reports. receive works out ink ("bw"
 * or "colour") and format from the event, getCount finds a priced counter with fallbacks, and
 * processJob deducts the price from the balance, records the copy and saves the records. Each
 * event starts, or extends, a three-second "deviceProcessing" timer and marks the session as
 * processing. When that timer fires, timerFireEvent clears the flag and completes any pending
 * logout. The "LogoutEvent" timer is reset before and after each event is handled.
 */
package com.obvaren.gespage.impl.listeners;

import com.obvaren.gespage.impl.data.AppData;
import com.obvaren.gespage.impl.data.Balance;
import com.obvaren.gespage.impl.data.copies.CopyRecords;
import com.obvaren.gespage.impl.data.copies.Counter;
import com.obvaren.gespage.impl.data.state.ProcessingState;
import com.obvaren.gespage.impl.tools.JobTools;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.LogoutManager;
import com.obvaren.gespage.manager.SessionManager;
import com.obvaren.gespage.manager.TimerManager;

import jp.co.velralio.dsdk.auth.external.ColorModeName;
import jp.co.velralio.dsdk.auth.external.DetectionCopyEvent;
import jp.co.velralio.dsdk.auth.external.DetectionEvent;
import jp.co.velralio.dsdk.auth.external.DetectionEventListener;
import jp.co.velralio.dsdk.auth.external.DetectionPrinterEvent;
import jp.co.velralio.dsdk.auth.external.DetectionScannerEvent;
import jp.co.velralio.dsdk.auth.external.DuplexModeName;

/**
 * AccountingListener reçois les évenements de se produisent sur la machine et
 * les traite.
 */
public class AccountingListener implements ITimerListener, DetectionEventListener {

	/**
	 * Holds the simple class name in brackets, e.g. "[AccountingListener]", used as the prefix for
	 * every log line.
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
	private TimerManager tm = TimerManager.getInstance();

	@Override
	public void receive(DetectionEvent evt) {
		final String methodName = "receive";
		Logs.info(className, methodName, "");
		Logs.separatorStar();

		try {

			ProcessingState pstate = SessionManager.getInstance().getProcessingState();

			// A running timer is only reset, so a burst of events keeps one window open. Otherwise
			// the timer is registered with this listener as target and started for 3 * 1000 = 3000
			// ms.
			if (tm.isTimerRunningByEventObject("deviceProcessing")) {

				Logs.info(className, methodName, "reset DEVICE_PROCESSING EVENT");
				tm.resetTimerByEventObject("deviceProcessing");

			} else {
				Logs.info(className, methodName, "ADD DEVICE PROCESSING");
				tm.addTimer(this, "deviceProcessing");

				Logs.info(className, methodName, "START DEVICE PROCESSING");
				tm.startTimerByEventObject("deviceProcessing", 3 * 1000);
			}
			// The flag set here is cleared only by timerFireEvent, three seconds after the last
			// event.
			pstate.setProcessing(true);

			tm.resetTimerByEventObject("LogoutEvent");
			if (DetectionCopyEvent.class.isAssignableFrom(evt.getClass())
					&& (evt instanceof DetectionCopyEvent)) {

				DetectionCopyEvent event = (DetectionCopyEvent)evt;
				Logs.info(className, methodName, "COPY event detected");

				Logs.info(className, methodName, "userID: " + event.getUserId());

				ColorModeName colorMode = event.getColorMode();
				Logs.info(className, methodName, "ColorModeName: " + colorMode);
				String ink = "";
				if (JobTools.isMonochrome(colorMode)) {
					ink = "bw";
				} else {
					ink = "colour";
				}
				String format = JobTools.getFormat(event.getPaperSize());

				Logs.info(className, methodName, "format: " + format);
				Logs.info(className, methodName, "ink: " + ink);

				// getCount can return null. processJob then throws when it reads the price, the
				// catch below logs it, and nothing is charged.
				Counter counter = getCount(format, ink);
				Logs.info(className, methodName, "count found: " + counter.toString());

				// Verification si la copy est en duplex
				DuplexModeName duplexMode = event.getDuplexMode();
				// This branch only logs. The duplex flag passed on comes from JobTools.isDuplex.
				if (duplexMode.equals(DuplexModeName.CHARGE_FACE_1)) {
					Logs.info(className, methodName, "DuplexModeName: " + "CHARGE_FACE_1 " + duplexMode);
				}

				else {
					Logs.info(className, methodName, "DuplexModeName: " + "CHARGE_FACE_2 " + duplexMode);
				}

				boolean duplexJob = JobTools.isDuplex(duplexMode);

				processJob(counter, false, format, ink, duplexJob);

			} else if (DetectionPrinterEvent.class
					.isAssignableFrom(evt.getClass()) && (evt instanceof DetectionPrinterEvent)) {

				// Print jobs are priced like copies, from color mode, paper size and duplex mode,
				// but with less logging.
				DetectionPrinterEvent event = (DetectionPrinterEvent)evt;
				Logs.info(className, methodName, "PRINTER event detected");

				ColorModeName colorMode = event.getColorMode();

				String ink = "";
				if (JobTools.isMonochrome(colorMode)) {
					ink = "bw";
				} else {
					ink = "colour";
				}
				String format = JobTools.getFormat(event.getPaperSize());

				Counter counter = getCount(format, ink);
				boolean duplexJob = JobTools.isDuplex(event.getDuplexMode());

				processJob(counter, false, format, ink, duplexJob);

			} else if (DetectionScannerEvent.class
					.isAssignableFrom(evt.getClass()) && (evt instanceof DetectionScannerEvent)) {

				DetectionScannerEvent event = (DetectionScannerEvent)evt;
				Logs.info(className, methodName, "SCANNER event detected");

				ColorModeName colorMode = event.getColorMode();

				String ink = "";
				if (JobTools.isMonochrome(colorMode)) {
					ink = "bw";
				} else {
					ink = "colour";
				}

				String format = JobTools.getFormat(event.getScanSize());
				Logs.info(className, methodName, "Scan format: " + format);
				// Scans are priced under the fixed "SCAN" format whatever their size, and always
				// as simplex, so no duplex discount applies.
				format = "SCAN";

				Counter counter = getCount(format, ink);
				processJob(counter, false, format, ink, false);
			} else {
				// Unknown event types return early. The finally block still resets the logout
				// timer, but the closing separator is not logged.
				Logs.error(className, methodName, evt.toString());
				return;
			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed, so one bad event never stops later events from
			// being handled.
			Logs.error(className, methodName, "Unexpected error: " + e.getMessage());
		} finally {
			tm.resetTimerByEventObject("LogoutEvent");
		}

		Logs.separatorStar();

	}

	/**
	 * Looks up the key "format_ink" and, on a miss, recurses with one part widened. For format A4
	 * and colour, the lookups run "A4_colour", then "A4_bw", "A4_any" and "Default_any", and
	 * return null if all miss. "Default_colour" and "Default_bw" are never tried.
	 */
	private Counter getCount(String format, String ink) {
		final String methodName = "getCount";
		final String ALL_FORMATS = "Default";

		String keyCount = format + "_" + ink;
		Logs.info(className, methodName, "keyCount: " + keyCount);

		AppData ad = AppData.getInstance();
		CopyRecords copyRecords = ad.getCopyRecords();

		Counter counter = copyRecords.getCounter(keyCount);

		// Si Counter null
		if (counter == null) {

			// Each step moves ink from colour to bw to any, then format to Default. Because
			// "Default" with "any" returns null, the recursion always ends.
			if (ink.equals("colour")) {
				//On Recherche le prix noir et blanc
				ink = "bw";			}

			// Si noir et blanc
			else if (ink.equals("bw")) {
				//On Recherche le prix "any" s'il existe, toutes les couleurs confondus
				ink = "any";
			}

			// Si tous les prix
			else if (ink.equals("any")) {

				// Si tous les formats
				if (format.equals(ALL_FORMATS))
					{
					Logs.debug(className, methodName, "No Counter are found for this key: " + keyCount);
					return null;
					}
				else
					{
					//format ALL and same ink;
					format = ALL_FORMATS;
					}
			} else {
				Logs.debug(className, methodName, "No Counter are found for this key: " + keyCount);
				return null;
			}

			counter = getCount(format, ink);

		}

		return counter;
	}

	/**
	 * Assignement du prix.
	 * 
	 * @param count
	 * @param isCancelled
	 * @param format
	 * @param ink
	 */
	private void processJob(Counter count, boolean isCancelled, String format, String ink, boolean isDuplex) {
		final String methodName = "processJob";


		// The charge starts from the counter's price. The ink and format reassigned inside
		// getCount do not reach this method, which keeps the requested ones.
		float price = count.getPrice();

		Logs.info(className, methodName, "price: " + price);

		AppData ad = AppData.getInstance();
		Balance balance = ad.getBalance();
		CopyRecords copies = ad.getCopyRecords();

		if (isCancelled) {
			Logs.info(className, methodName, "Job cancelled.");
		} else {
			// Double Face
			if (isDuplex && count.getDiscount() > 0) {

				Logs.info(className, methodName, "is duplex: " + count.isDuplex());
				price -= count.getDiscount();

				Logs.info(className, methodName, "price: " + price + " after discount");

			}

			// The record keeps the requested format and ink, and the counter's undiscounted price
			// and discount, even when the price came from a fallback key.
			Counter tmpCount = new Counter();

			tmpCount.setFormat(format);
			tmpCount.setInk(ink);
			tmpCount.setDuplex(isDuplex);
			tmpCount.setPrice(count.getPrice());
			tmpCount.setDiscount(count.getDiscount());
			tmpCount.setAccess(count.isAccess());

			// All three calls from receive pass isCancelled false, so this branch always marks the
			// balance active.
			balance.setActive(!isCancelled);
			// The subtraction is unconditional, so a balance smaller than the price goes negative.
			// The same discounted amount is added to the running total cost.
			balance.setBalance(balance.getBalance() - price);
			Logs.info(className, methodName, "costCopy: " + copies.getTotalCost());
			copies.setTotalCost(copies.getTotalCost() + price);
			Logs.info(className, methodName, "costCopy: " + copies.getTotalCost());
			copies.addCopy(tmpCount);

			// Saving after both updates persists the new copy and the total together, before the
			// logout manager is refreshed.
			copies.save();

			LogoutManager.getInstance().refresh();
		}
	}

	/**
	 * Fin du device processing : libère l'état de traitement et termine une
	 * déconnexion en attente.
	 */
	@Override
	public void timerFireEvent(String eventObject) {
		// Device processing terminé
		if ("deviceProcessing".equals(eventObject)) {

			// Only the "deviceProcessing" event is handled; any other event name does nothing.
			Logs.info(className, "timerFireEvent", "END DEVICE PROCESSING");
			SessionManager.getInstance().getProcessingState().setProcessing(false);
			LogoutManager lm = LogoutManager.getInstance();

			Logs.info(className, "timerFireEvent", "isTryToLogout: " + lm.isTryToLogout());
			if (lm.isTryToLogout()) {

				lm.logout();
			}
		}
	}

}
