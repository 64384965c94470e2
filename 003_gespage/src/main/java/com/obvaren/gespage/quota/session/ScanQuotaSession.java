/*
 * Quota session for scan jobs. It gives scan as the job type the base class completes on
 * disconnect. It charges only stored impressions, each turned into a scan allocation bound to the
 * job id. Its template declares stored impressions with only the color characteristic, built with
 * the stored-image creator and capability.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.quota.allocation.AQuotaAllocationByRequest;
import com.obvaren.gespage.quota.allocation.ScanQuotaAllocationByRequest;

import java.util.ArrayList;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.dcw.common.JobWrapper;
import net.xoaframework.documentcreation.storing.StoreCountImpressionsStored;
import net.xoaframework.documentcreation.storing.StoreCountImpressionsStoredCapability;
import net.xoaframework.documentcreation.storing.StoredImageAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.documentcreation.storing.StoredImageAccountingCharacteristicsCapability;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.quotas.QuotaJobType;

public class ScanQuotaSession extends AQuotaSession {
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

	private QuotaJobType quotaJobType = null;

	public ScanQuotaSession(String jobId, QuotaJobType iQuotaJobType, String iJobUsername) {
		super(jobId);
		
		this.quotaJobType = iQuotaJobType;
		// Logs identity() from AQuotaObject in place of the job id. A null job type throws
		// NullPointerException when enumKey is read.
		GpLogger.debug(className, "ScanQuotaSession", " --> Id[" + super.identity() + "] New " + iQuotaJobType.enumKey + " quota session for user : "
				+ iJobUsername);
		
	}

	@Override
	public JobWrapper.JobType getJobType() {
		return JobWrapper.JobType.scan;
	}

	@Override
	public AQuotaAllocationByRequest createQuotaAllocationByRequest(CountableItem iItem) {
		// Any other item, such as a printed impression, is logged and yields null, which
		// allocateByRequest returns without recording.
		if (iItem instanceof StoreCountImpressionsStored) {
			return new ScanQuotaAllocationByRequest((StoreCountImpressionsStored) iItem, jobId);
		} else {
			GpLogger.debug(className, "createQuotaAllocationByRequest", "scan quota session [" + jobId + "]: unexpected item: " + iItem);

			return null;
		}
	}

	@Override
	public CountableItemTemplate itemsOfInterest() {

		final ArrayList<CountableItemCapabilityBase> allowedValues = new ArrayList<CountableItemCapabilityBase>();

		// The stored-image creator's capture() feeds the
		// StoredImageAccountingCharacteristicsCapability that wraps the stored-impressions entry.
		StoredImageAccountingCharacteristicValuesTagsCreator scanImageCharacteristicsCreator = new StoredImageAccountingCharacteristicValuesTagsCreator();
		scanImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);

		allowedValues.add(new StoreCountImpressionsStoredCapability(new StoredImageAccountingCharacteristicsCapability(scanImageCharacteristicsCreator.capture())));

		// Only the stored-impressions entry is in the list, so the template names one item kind.
		return new CountableItemTemplate(new CountableItemCapability(allowedValues));
	}

}
