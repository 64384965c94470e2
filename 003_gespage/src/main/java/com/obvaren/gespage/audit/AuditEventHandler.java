/*
 * Listens for every audit event that OSGi Event Admin publishes and acts only when a job log is
 * modified and its status is completed. For such a job that is not a print job, each sheet-count
 * entry becomes one or two Counter objects. Each counter goes to the current copy session, and the
 * price that comes back is taken off the current user's credit at once. Spring must inject the
 * BundleContext before start() runs, because subscribe() registers the handler service through it.
 * stop() removes that registration.
 */
package com.obvaren.gespage.audit;

import com.obvaren.gespage.accounting.Counter;
import com.obvaren.gespage.accounting.GpeInk;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.manager.DataAccessCenter;

import java.util.Dictionary;
import java.util.Hashtable;

import net.xoaframework.audit.AuditEvent;
import net.xoaframework.audit.LogType;
import net.xoaframework.audit.SystemLog;
import net.xoaframework.audit.job.JobAuditProperty;
import net.xoaframework.audit.job.JobStatus;
import net.xoaframework.audit.job.SheetCount;
import net.xoaframework.audit.job.SheetCountList;
import net.xoaframework.audit.job.UsedColor;
import net.xoaframework.mfptypes.PaperSize;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.springframework.osgi.context.BundleContextAware;

public class AuditEventHandler implements EventHandler, BundleContextAware {
	
	/**
	 * Each topic is the common audit prefix followed by the event type constant. handleEvent
	 * compares these strings with exact equality.
	 */
	private static String JOB_CREATED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.JobLogCreatedEv;
	private static String JOB_MODIFIED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.JobLogModifiedEv;
	private static String OPE_CREATED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.OperationLogCreatedEv;
	private static String OPE_MODIFIED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.OperationLogModifiedEv;
	private static String SEC_CREATED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.SecurityEventLogCreatedEv;
	private static String SEC_MODIFIED_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.SecurityEventLogModifiedEv;
	private static String LOG_FULL_EVENT		= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.LogFullWarningEv;
	private static String LOG_JOB_FULL_EVENT	= "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.JobLogFullWarningEv;
	private static String LOG_IO_CREATED_EVENT = "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.InputOutputLogCreatedEv;
	private static String LOG_IO_MODIFIED_EVENT = "system/systemaudit/AuditEvent/" + AuditEvent.AuditEventType.InputOutputLogModifiedEv;
	
	private BundleContext bundleContext;
	/**
	 * This stays null until start() runs, so stop() skips unregistering if the handler was never
	 * subscribed.
	 */
	private ServiceRegistration serviceRegistration;
	
	
	public void start() {
		subscribe();
	}

	public void stop() {
		if (serviceRegistration != null) {
			serviceRegistration.unregister();
		}
	}

	private void subscribe() {
		// The trailing wildcard makes Event Admin deliver every audit subtopic, so all filtering
		// happens in handleEvent.
		String[] topics = { "system/systemaudit/AuditEvent/*" };
		Dictionary<Object,Object> d = new Hashtable<Object,Object>();
		// "event.topics" is the Event Admin service property that holds the topics this handler
		// receives.
		d.put("event.topics", topics);		
		serviceRegistration = bundleContext.registerService(EventHandler.class.getName(), this, d);
	}

	/**
	 * The first two branches do nothing, and a topic matching none of the constants is also
	 * ignored. Only a JOB_MODIFIED event leads to charging.
	 */
	public void handleEvent(Event paramEvent) {
		if (paramEvent.getTopic().equals(LOG_FULL_EVENT)		||
			paramEvent.getTopic().equals(LOG_JOB_FULL_EVENT)	||
			paramEvent.getTopic().equals(LOG_IO_CREATED_EVENT) ||
			paramEvent.getTopic().equals(LOG_IO_MODIFIED_EVENT)||
			paramEvent.getTopic().equals(SEC_CREATED_EVENT)	||
			paramEvent.getTopic().equals(SEC_MODIFIED_EVENT)	||
			paramEvent.getTopic().equals(OPE_CREATED_EVENT)	||
			paramEvent.getTopic().equals(OPE_MODIFIED_EVENT)	) {
			// do nothing
		} else if (paramEvent.getTopic().equals(JOB_CREATED_EVENT)) {
			// do nothing
		}  else if (paramEvent.getTopic().equals(JOB_MODIFIED_EVENT)) {
			// The log is read from the event property "AuditEventLog" and cast to SystemLog.
			SystemLog log = (SystemLog) paramEvent.getProperty("AuditEventLog");
			JobStatus jobStatus = (JobStatus) log.get(JobAuditProperty.JOB_STATUS);
			
			// Both Completed and CompletedWithError are charged, so a job that ends with an error
			// is still billed for its counted sheets.
			if (jobStatus.equals(JobStatus.Completed) || jobStatus.equals(JobStatus.CompletedWithError)) {
				processJobCompletedLog(log);
			}
		}
	}
	
	private void processJobCompletedLog(SystemLog log) {		
		DataAccessCenter dac = DataAccessCenter.getInstance();
		LogType logType = (LogType) log.get(JobAuditProperty.LOG_TYPE);
		
		// The match is on the exact text "Print Job". Such jobs return before the user is marked
		// as having copied and before any charge.
		if (logType.getUserFriendlyName().equals("Print Job")) {
			// skip print jobs
			return;
		}

	    SheetCountList list = (SheetCountList) log.get(JobAuditProperty.SHEET_COUNT_LIST);
	    // This holds only the latest price, because each price is subtracted from the credit as
	    // soon as it is returned.
	    int copyPrice = 0;
	    GpUser gpUser = dac.getGpUser();
	    // The flag is set before the loop, so a job with an empty sheet list still marks the user
	    // as having copied.
	    gpUser.setHadCopy(true);
	    
	    for (SheetCount sheet : list) {	    	
			Counter currentCounter = new Counter();
			
			PaperSize paperSize = sheet.getPaperSize();
			int h = paperSize.dimensions.h.universalUnits;
			int w = paperSize.dimensions.w.universalUnits;
			int nbPage = sheet.getCount();
			
			// The two dimension values are matched in either orientation. Any other size,
			// including every non-A4 size, is recorded as A3.
			if ((h == 21384000 && w == 15120000) || (w == 21384000 && h == 15120000)) {	// paper size A4
				currentCounter.setFormat("A4");
			} else {		// define paper size A3 by default
				currentCounter.setFormat("A3");
			}
			
			// A sheet whose colour is Mono, Color or Both is charged. Any other colour value adds
			// no counter and no charge.
			if (sheet.getUsedColor().equals(UsedColor.Mono)) {
				if (sheet.isDuplex()) {
					currentCounter.setDuplex(true);
					// In duplex mode the page total is doubled: 5 duplex sheets give a total of
					// 10.
					currentCounter.setTotal(nbPage * 2);
				} else {
					currentCounter.setTotal(nbPage);
				}
				
				currentCounter.setInk(GpeInk.BW.getValue());			
				// addCopyToCounter returns the price for this counter, and that price is deducted
				// from the user's credit straight away.
				copyPrice = dac.getGpCopySession().addCopyToCounter(currentCounter);
				gpUser.setUserCredit(gpUser.getUserCredit() - copyPrice);
			} else if (sheet.getUsedColor().equals(UsedColor.Color)) {
				if (sheet.isDuplex()) {
					currentCounter.setDuplex(true);
					currentCounter.setTotal(nbPage * 2);
				} else {
					currentCounter.setTotal(nbPage);
				}
				
				currentCounter.setInk(GpeInk.CO.getValue());				
				copyPrice = dac.getGpCopySession().addCopyToCounter(currentCounter);
				gpUser.setUserCredit(gpUser.getUserCredit() - copyPrice);
			} else if (sheet.getUsedColor().equals(UsedColor.Both)) {
				// A mixed-colour entry ignores isDuplex and is billed twice, once as black and
				// white and once as colour, both on the same count. For example, 3 sheets give two
				// counters with a total of 3 each, and two prices are deducted.
				currentCounter.setDuplex(false);
				currentCounter.setTotal(nbPage);
				
				// The clone is taken after format, duplex and total are set, so the two counters
				// differ only in ink.
				Counter otherCounter = (Counter) currentCounter.clone();
				otherCounter.setInk(GpeInk.BW.getValue());		
				copyPrice = dac.getGpCopySession().addCopyToCounter(otherCounter);
				gpUser.setUserCredit(gpUser.getUserCredit() - copyPrice);
				
				currentCounter.setInk(GpeInk.CO.getValue());				
				copyPrice = dac.getGpCopySession().addCopyToCounter(currentCounter);
				gpUser.setUserCredit(gpUser.getUserCredit() - copyPrice);
			}
	    }
	}	
	
	/**
	 * Set BundleContext for dependency injection (passed by spring)
	 */
	public void setBundleContext(BundleContext context) {
		// This context is stored for subscribe() and must be set before start().
		this.bundleContext = context;
	}
	
}
