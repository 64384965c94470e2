/*
 * Implements a quota session that never limits usage. Allocation by request returns a fresh
 * UnlimitedQuotaAllocationByRequest on every call, while the by-demand and partial-request
 * variants return null. itemsOfInterest tells the framework which countable items the session
 * wants: printed impressions, stored scan impressions and sent fax images, each with the
 * accounting characteristics it is broken down by. disconnect and reset have empty bodies, so
 * calls may come in any order.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.quota.AQuotaObject;
import com.obvaren.gespage.quota.allocation.UnlimitedQuotaAllocationByRequest;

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

public class UnlimitedQuotaSession extends AQuotaObject implements QuotaSession {

    /**
     * Nothing is released here, since this class declares no fields or connections of its own.
     */
    @Override
    public void disconnect() throws CommonFailureEx {

    }

    @Override
    public CountableItemTemplate itemsOfInterest() {

        // Each capability added to this list becomes one allowed value of the single
        // CountableItemCapability built at the end; a new list is built on every call.
        ArrayList<CountableItemCapabilityBase> allowedValues = new ArrayList<CountableItemCapabilityBase>();

        // PrintCountImpressionsPrintedCapability
        ImageOnMediaAccountingCharacteristicValuesTagsCreator imageCharacteristicsCreator = new ImageOnMediaAccountingCharacteristicValuesTagsCreator();
        // Printed impressions are broken down by three characteristics: media size, plex used and
        // colour used.
        imageCharacteristicsCreator.add(MediaBaseCharacteristic.MEDIA_SIZE_CHAR);
        imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR);
        imageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
        // The tags returned by capture() are wrapped in the image-on-media capability that the
        // print count takes.
        allowedValues.add(new PrintCountImpressionsPrintedCapability(
                new ImageOnMediaAccountingCharacteristicsCapability(imageCharacteristicsCreator.capture())));

        // StoreCountImpressionsStoredCapability
        StoredImageAccountingCharacteristicValuesTagsCreator scanImageCharacteristicsCreator = new StoredImageAccountingCharacteristicValuesTagsCreator();
        // Stored scans and sent faxes carry only the colour characteristic, with no media size or
        // plex breakdown.
        scanImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
        allowedValues.add(new StoreCountImpressionsStoredCapability(
                new StoredImageAccountingCharacteristicsCapability(scanImageCharacteristicsCreator.capture())));

        // FaxSendCountImagesSentCapability
        ImageAccountingCharacteristicValuesTagsCreator faxImageCharacteristicsCreator = new ImageAccountingCharacteristicValuesTagsCreator();
        faxImageCharacteristicsCreator.add(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
        allowedValues.add(new FaxSendCountImagesSentCapability(
                new ImageAccountingCharacteristicsCapability(faxImageCharacteristicsCreator.capture())));

        // The template wraps one capability that lists all three counters in the order they were
        // added.
        return new CountableItemTemplate(
                new CountableItemCapability(allowedValues));
    }

    @Override
    public QuotaAllocationByRequest allocateByRequest(CountableItem item) throws CommonFailureEx {
        // The item is not inspected, so every request gets a new unlimited allocation whatever is
        // being counted.
        return new UnlimitedQuotaAllocationByRequest();
    }

    @Override
    public QuotaAllocationByDemand allocateByDemand(CountableItem item) throws CommonFailureEx {
        // Returns null for any item, so no by-demand allocation is offered.
        return null;
    }

    @Override
    public QuotaAllocationByPartialRequest allocateByPartialRequest(CountableItem item, CountableItemCapability unknownCharacteristics)
            throws CommonFailureEx {
        // Like the by-demand variant, this returns null whatever the item and the unknown
        // characteristics are.
        return null;
    }

    /**
     * Nothing to clear, as the class declares no fields of its own.
     */
    @Override
    public void reset() throws CommonFailureEx {
    }

}
