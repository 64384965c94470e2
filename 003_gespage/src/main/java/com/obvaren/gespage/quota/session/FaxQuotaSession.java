/*
 * Quota session for fax sends. It names faxsend as the job type used when the job is completed. It
 * charges only images sent, each wrapped in a fax allocation bound to the job id. Its template
 * asks for the color characteristic alone, without the media size and plex that the copy session
 * declares.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.quota.allocation.AQuotaAllocationByRequest;
import com.obvaren.gespage.quota.allocation.FaxQuotaAllocationByRequest;

import java.util.ArrayList;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.dci.fax.FaxSendCountImagesSent;
import net.xoaframework.dci.fax.FaxSendCountImagesSentCapability;
import net.xoaframework.dcw.common.JobWrapper;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicsCapability;
import net.xoaframework.quotas.QuotaJobType;

public class FaxQuotaSession extends AQuotaSession {
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

	private QuotaJobType quotaJobType = null;

	public FaxQuotaSession(String jobId, QuotaJobType iQuotaJobType, String iJobUsername) {
		super(jobId);
		this.quotaJobType = iQuotaJobType;
		// Logs identity() from AQuotaObject rather than the job id. It reads enumKey, so a null
		// job type throws here.
		GpLogger.debug(className, "FaxQuotaSession", " --> Id[" + super.identity() + "] New " + iQuotaJobType.enumKey + " quota session for user : "
				+ iJobUsername);
	}

	@Override
	public JobWrapper.JobType getJobType() {
		// The base class passes this to completeJob when the session disconnects.
		return JobWrapper.JobType.faxsend;
	}

	/**
	 * Only fax images sent are charged, the item declared in itemsOfInterest; any other item is
	 * logged and yields null.
	 */
	@Override
	public AQuotaAllocationByRequest createQuotaAllocationByRequest(CountableItem iItem) {
		
		if (iItem instanceof FaxSendCountImagesSent) {
			return new FaxQuotaAllocationByRequest((FaxSendCountImagesSent) iItem, jobId);
		} else {
			GpLogger.debug(className, "createQuotaAllocationByRequest", "fax quota session [" + jobId + "]: unexpected item: " + iItem);
			return null;
		}
	}

	@Override
	public CountableItemTemplate itemsOfInterest() {

		final ArrayList<CountableItemCapabilityBase> allowedValues = new ArrayList<CountableItemCapabilityBase>();

		// Uses the plain image creator and capability, matching the
		// FaxSendCountImagesSentCapability wrapper, and declares only color used.
		ImageAccountingCharacteristicValuesTagsCreator faxImageCharacteristicsCreator = new ImageAccountingCharacteristicValuesTagsCreator();
		faxImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
		allowedValues.add(new FaxSendCountImagesSentCapability(new ImageAccountingCharacteristicsCapability(faxImageCharacteristicsCreator.capture())));

		return new CountableItemTemplate(new CountableItemCapability(allowedValues));
	}

}
