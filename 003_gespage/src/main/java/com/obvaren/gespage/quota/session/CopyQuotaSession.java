/*
 * Quota session for copy jobs. It reports copy as the job type for the completion step on
 * disconnect. It charges only printed-impression items, turning each into a copy allocation tied
 * to the job id. itemsOfInterest declares that single item kind with the media size, plex and
 * color characteristics to be reported for it.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.quota.allocation.AQuotaAllocationByRequest;
import com.obvaren.gespage.quota.allocation.CopyQuotaAllocationByRequest;

import java.util.ArrayList;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.dci.print.PrintCountImpressionsPrinted;
import net.xoaframework.dci.print.PrintCountImpressionsPrintedCapability;
import net.xoaframework.dcw.common.JobWrapper;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicsCapability;
import net.xoaframework.mfptypes.media.MediaBaseCharacteristic;
import net.xoaframework.quotas.QuotaJobType;

public class CopyQuotaSession extends AQuotaSession {

	private String className="[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";

	private QuotaJobType quotaJobType = null;
	
	public CopyQuotaSession (String jobId, QuotaJobType iQuotaJobType, String iJobUsername) {
		super(jobId);
		this.quotaJobType = iQuotaJobType;
		// Reads enumKey from the job type, so a null job type makes the constructor throw
		// NullPointerException.
		GpLogger.debug(className, "CopyQuotaSession", "-- Id["+ jobId + "] New " + iQuotaJobType.enumKey + " quota session for user : " + iJobUsername);
		
	}

	@Override
	public JobWrapper.JobType getJobType() {
		return JobWrapper.JobType.copy;
	}

	@Override
	public AQuotaAllocationByRequest createQuotaAllocationByRequest(CountableItem iItem) {
		// The instanceof check is false for null, so a null item would take the else branch.
		// allocateByRequest already rejects null before calling here.
		if(iItem instanceof PrintCountImpressionsPrinted) {			
			return new CopyQuotaAllocationByRequest((PrintCountImpressionsPrinted)iItem, jobId);
		} else {
			GpLogger.debug(className, "createQuotaAllocationByRequest", "copy quota session [" + jobId + "]: unexpected item: " +iItem);
			return null;
		}
	}
	
	@Override
	public CountableItemTemplate itemsOfInterest() {

		// Holds one capability entry per charged item kind; here the only entry is printed
		// impressions.
		final ArrayList<CountableItemCapabilityBase> allowedValues = new ArrayList<CountableItemCapabilityBase>();
		
		ImageOnMediaAccountingCharacteristicValuesTagsCreator imageCharacteristicsCreator = new ImageOnMediaAccountingCharacteristicValuesTagsCreator();
		imageCharacteristicsCreator.add(MediaBaseCharacteristic.MEDIA_SIZE_CHAR);
		imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR);
		imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);

		// capture() is called after all three characteristics are added, so the capability carries
		// media size, plex and color.
		allowedValues.add(new PrintCountImpressionsPrintedCapability(new ImageOnMediaAccountingCharacteristicsCapability(imageCharacteristicsCreator.capture())));
		
		return new CountableItemTemplate(new CountableItemCapability(allowedValues));
	}
}
