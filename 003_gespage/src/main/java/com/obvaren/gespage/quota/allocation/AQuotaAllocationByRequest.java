/*
 * Shared logic for page allocations checked against a user's credit. request adds pages through
 * the subclass's addPages, compares the copy session's total cost with the user's credit, and
 * backs pages out with cancelPages when the credit is exceeded. Each instance counts allocated,
 * confirmed and canceled pages. confirm spreads confirmations over every allocation in the shared
 * AQuotaSession.requests list, while cancel and release act only on this instance.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.accounting.CopyFormat;
import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.accounting.GpePaperSize;
import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.quota.AQuotaObject;
import com.obvaren.gespage.quota.session.AQuotaSession;

import java.util.Arrays;
import java.util.Iterator;

import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationResult;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.dci.print.PrintCountImpressionsPrinted;
import net.xoaframework.mfptypes.PaperSize;
import net.xoaframework.mfptypes.SimplePlex;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristic;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicValues;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristics;
import net.xoaframework.mfptypes.media.MediaBaseCharacteristic;
import net.xoaframework.types.CommonFailureEx;
import net.xoaframework.ui.local.definition.eventmanager.EventManager;

public abstract class AQuotaAllocationByRequest  extends AQuotaObject implements QuotaAllocationByRequest {
	private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";

	/**
	 * Pages granted by request; confirm and release treat allocated minus confirmed minus canceled
	 * as still outstanding.
	 */
	private int allocated;
	private int confirmed;
	private int canceled;

	private EventManager eventManager;

	/**
	 * A missing size characteristic falls back to the default paper size.
	 */
	public	CopyFormat convertItemToCopyFormat(PrintCountImpressionsPrinted printCountImpressionsPrinted) {
		// Colour, plex and size are read only when their tag is present; otherwise the defaults
		// below, colour not used and simplex, are kept.
		ImageOnMediaAccountingCharacteristics iomchar = printCountImpressionsPrinted.imageCharacteristics;
		
		ImageOnMediaAccountingCharacteristicValues iomacharValue = iomchar.values;
		
		Boolean isMediaImageColorUsed = false;
		SimplePlex simplex = SimplePlex.SP_SIMPLEX;
		PaperSize size = null;
		
		if (iomacharValue.containsTag(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR)) {
			isMediaImageColorUsed = (Boolean) iomacharValue.get(ImageAccountingCharacteristic.IMAGE_COLOR_USED_CHAR);
		}
		
		if (iomacharValue.containsTag(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR)) {
			simplex = (SimplePlex) iomacharValue.get(ImageAccountingCharacteristic.IMAGE_PLEX_USED_CHAR);
		}

		if (iomacharValue.containsTag(MediaBaseCharacteristic.MEDIA_SIZE_CHAR)) {
			size = (PaperSize) iomacharValue.get(MediaBaseCharacteristic.MEDIA_SIZE_CHAR);
		}
		
		int widthMM = size != null ? size.dimensions.w.getAsMM() : 0;
		int heightMM = size != null ? size.dimensions.h.getAsMM() : 0;

		boolean isDuplex = SimplePlex.SP_DUPLEX.equals(simplex);
		
		GpePaperSize gpPaperSize = null;
		// Without a size both dimensions are 0. The loop takes the first GpePaperSize, in
		// declaration order, whose fits accepts the dimensions, and A4 is used when none does.
		for (GpePaperSize definedSize : GpePaperSize.values()) {
			if (definedSize.fits(widthMM, heightMM)) {
				gpPaperSize = definedSize;
				break;
			}
		}
		
		if (gpPaperSize == null) {
			gpPaperSize = GpePaperSize.A4;
			GpLogger.debug(className, "convertItemToCopyFormat", "No match for paper size width: " + widthMM + ", height: " + heightMM + ", using: " + gpPaperSize);
		}

		// The third argument is the negation of the colour flag, so a page that used colour gets
		// false.
		CopyFormat format = new CopyFormat(gpPaperSize.name(),
				isDuplex,
				!isMediaImageColorUsed);
		
		return format;
	}

	@Override
	public QuotaRequestResults request(QuotaRequestCounts counts) throws CommonFailureEx {

		GpLogger.debug(className, "request", "--- Id[" + identity().toString() + "] request " + counts);

		int allocatedGroupCount = 0;
		int allocatedTotalCount = 0;

		Iterator<Integer> atomicCountIt = counts.atomicCount.iterator();

		DataAccessCenter dac = DataAccessCenter.getInstance();
		GpCopySession cs = dac.getGpCopySession();
		GpUser user = dac.getGpUser();

		// Each entry of atomicCount is one group. Example: counts [3, 2] where the credit covers 4
		// pages. The 3 fit at once, giving allocated 3 and 1 group. The 2 overflow, so they are
		// cancelled and retried one at a time: the first fits (allocated 4, 2 groups) and the
		// second is cancelled before the inner loop breaks. The result is 2 groups and 4 pages.
		while(atomicCountIt.hasNext()) {
			Integer count = atomicCountIt.next();
			GpLogger.debug(className, "request", "---- Id[" + identity().toString() + "] add " + count.intValue() + " Pages of " + toStringDetails());
			
			addPages(count.intValue());
			int totalSessionCost = cs.getTotalSessionCost();
			int userCredit = user.getUserCredit();
			GpLogger.debug(className, "request", "---- Id[" + identity().toString() + "] " + "totalSessionCost = " + totalSessionCost + " , userCredit = " + userCredit);

			// The whole group is tried first. Only for a limited user whose session cost now
			// exceeds the credit is it backed out and retried page by page; an unlimited user is
			// granted every group.
			if (totalSessionCost > userCredit && user.isLimited()) { // quota exceeded, try by unit
				cancelPages(count.intValue());

				// Stops at the first page that breaks the credit, but the outer loop still goes on
				// to the next group, so a later, smaller group can still be granted.
				for (int i = 0; i < count.intValue(); i++) {
                    addPages(1);

					GpLogger.debug(className, "request", "----- Id[" + identity().toString() + "] " + "totalSessionCost = " + totalSessionCost + " , userCredit = " + userCredit);

					totalSessionCost = cs.getTotalSessionCost();
					userCredit = user.getUserCredit();
					if (totalSessionCost > userCredit) {
						// quota exhausted, cancel this page and stop
						cancelPages(1);
						break;
					}
					allocated ++;
					allocatedTotalCount++;
					// only count allocation if there's alloc for at least one
					// in the group
					if (i == 0) {
						allocatedGroupCount++;
					}
				}
			} 
			else { // success
				allocated += count.intValue();
				allocatedGroupCount++;
				allocatedTotalCount += count.intValue();
			}
		}

		GpLogger.debug(className, "request", "--- Id[" + identity().toString() + "] allocated group:"
				+ allocatedGroupCount + ", allocated total:"
				+ allocatedTotalCount);

		// The result is QAR_DENIED only when no group got any page; otherwise it is QAR_AVAILABLE
		// with the group and page totals.
		return new QuotaRequestResults(allocatedGroupCount,
				allocatedGroupCount == 0 ? QuotaAllocationResult.QAR_DENIED : QuotaAllocationResult.QAR_AVAILABLE, 
						allocatedTotalCount, false);
	}

	@Override
	public void confirm(int count) throws CommonFailureEx {
		GpLogger.debug(className, "confirm", "QuotaAllocationByRequest.confirm(" + count + ")");

		// remaining is handed out over the whole shared list in iteration order, not just to this
		// instance. Example: entries with 2 and 5 unconfirmed pages and confirm(4) give 2 to the
		// first and 2 to the second. Pages still left when the list ends are only logged.
		int remaining = count;
		// Holding the list's lock keeps out other code that synchronizes on it while the counters
		// are read and raised.
		synchronized (AQuotaSession.requests) {
			for (Iterator<AQuotaAllocationByRequest> requestsIt = AQuotaSession.requests.iterator(); requestsIt.hasNext();) {
				AQuotaAllocationByRequest request = requestsIt.next();
				int unconfirmed = request.allocated - request.canceled - request.confirmed;
				if (unconfirmed > 0) {
					request.actualConfirm(Math.min(unconfirmed, remaining));
					remaining -= Math.min(unconfirmed, remaining);
				}
				if (remaining == 0) {
					break;
				}
			}
		}
		
		if (remaining > 0) {
			GpLogger.debug(className, "confirm", "--- Id[" + identity().toString() + "] couldn't confirm pages: "
					+ remaining);
		}
	}

	private void actualConfirm(int count) throws CommonFailureEx {
		GpLogger.debug(className, "actualConfirm", "--- Id[" + identity().toString() + "] " + count + " Pages of " + toStringDetails());
		confirmed += count;
	}

	@Override
	public void cancel(int count) throws CommonFailureEx {
		GpLogger.debug(className, "cancel", "QuotaAllocationByRequest.cancel(" + count + ")");

		GpLogger.debug(className, "cancel", "--- Id[" + identity().toString() + "] " + count + " Pages of "
				+ toStringDetails());

		// Returns the pages to the copy session first, then adds them to canceled, so later
		// confirm and release calls see fewer outstanding pages.
		cancelPages(count);

		canceled += count;
	}

	@Override
	public void release() {
		GpLogger.debug(className, "release", "--- release " + this);
		// Returns whatever is still outstanding to the copy session; the counters themselves are
		// left unchanged.
		cancelPages(allocated - confirmed - canceled);
	}


	abstract void addPages(int count);
	
	abstract void cancelPages(int count);
	
	abstract String toStringDetails();
	
	public QuotaRequestResults requestAsUnits(int repeat) throws CommonFailureEx {
		GpLogger.debug(className, "requestAsUnits", this + ": request (units): " + repeat);
		// Builds one group per page, so repeat 3 becomes [1, 1, 1] and the group count in the
		// result equals the pages granted.
		Integer[] units = new Integer[repeat];
		Arrays.fill(units, 1);
		return request(new QuotaRequestCounts(Arrays.asList(units)));
	}

	public String toString() {
		return toStringDetails() + " : allocated="
				+ allocated + ",confirmed=" + confirmed + ",canceled="
				+ canceled;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}
}
