/*
 * Session that charges nothing. Each allocateByRequest call returns a fresh null allocation for
 * whatever item it is given, and disconnect and reset do nothing. It extends AQuotaObject directly
 * rather than the job-specific base, so it neither joins the shared allocation list nor completes
 * a job on disconnect. Its template merges those of the copy, scan and fax sessions, so one
 * instance declares printed, stored and faxed items together.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.quota.AQuotaObject;
import com.obvaren.gespage.quota.allocation.NullQuotaAllocationByRequest;

import java.util.ArrayList;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.dci.fax.FaxSendCountImagesSentCapability;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByDemand;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByPartialRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.dci.print.PrintCountImpressionsPrintedCapability;
import net.xoaframework.documentcreation.storing.StoreCountImpressionsStoredCapability;
import net.xoaframework.documentcreation.storing.StoredImageAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.documentcreation.storing.StoredImageAccountingCharacteristicsCapability;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicsCapability;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicValuesTagsCreator;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicsCapability;
import net.xoaframework.mfptypes.media.MediaBaseCharacteristic;
import net.xoaframework.types.CommonFailureEx;

/**
 * 
 * This is a dummy quota session. <br>
 * It will return "accessible" to all its calls. <br>
 * 
 * 
 */

public class NullQuotaSession extends AQuotaObject implements QuotaSession {

	/**
	 * This class records no allocations, so there is nothing to release here.
	 */
	@Override
	public void disconnect() throws CommonFailureEx
	{
	}

	@Override
	public QuotaAllocationByRequest allocateByRequest(CountableItem item)
			throws CommonFailureEx {
		// There is no null check on the item, unlike the base session class, so even a null item
		// gets an allocation.
		return new NullQuotaAllocationByRequest();
	}

	@Override
	public QuotaAllocationByPartialRequest allocateByPartialRequest(
			CountableItem item, CountableItemCapability unknownCharacteristics)
			throws CommonFailureEx {
		// Partial requests yield null, as in the job sessions.
		return null;
	}

	@Override
	public void reset() throws CommonFailureEx
	{		
	}

	@Override
	public QuotaAllocationByDemand allocateByDemand(CountableItem item)
			throws CommonFailureEx {
		// Demand allocation likewise yields null.
		return null;
	}

	@Override
	public CountableItemTemplate itemsOfInterest() {
		
		// Entries are added in copy, scan, fax order. Each uses the same characteristics as the
		// matching session class.
		final ArrayList<CountableItemCapabilityBase> allowedValues = new ArrayList<CountableItemCapabilityBase>();

		ImageOnMediaAccountingCharacteristicValuesTagsCreator imageCharacteristicsCreator = new ImageOnMediaAccountingCharacteristicValuesTagsCreator();
		imageCharacteristicsCreator.add(MediaBaseCharacteristic.MEDIA_SIZE_CHAR);
		imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR);
		imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);

		// Printed impressions carry media size, plex and color, as in the copy session.
		allowedValues.add(new PrintCountImpressionsPrintedCapability(new ImageOnMediaAccountingCharacteristicsCapability(imageCharacteristicsCreator.capture())));
		
		StoredImageAccountingCharacteristicValuesTagsCreator scanImageCharacteristicsCreator = new StoredImageAccountingCharacteristicValuesTagsCreator();
		scanImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);

		// Stored impressions declare color only, built with the stored-image creator as in the
		// scan session.
		allowedValues.add(new StoreCountImpressionsStoredCapability(new StoredImageAccountingCharacteristicsCapability(scanImageCharacteristicsCreator.capture())));
		
		ImageAccountingCharacteristicValuesTagsCreator faxImageCharacteristicsCreator = new ImageAccountingCharacteristicValuesTagsCreator();
		faxImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
		// Fax images sent declare color only, using the plain image creator as in the fax session.
		allowedValues.add(new FaxSendCountImagesSentCapability(new ImageAccountingCharacteristicsCapability(faxImageCharacteristicsCreator.capture())));

		// A single capability list of three entries backs the template.
		return new CountableItemTemplate(new CountableItemCapability(allowedValues));
		
	}
}
