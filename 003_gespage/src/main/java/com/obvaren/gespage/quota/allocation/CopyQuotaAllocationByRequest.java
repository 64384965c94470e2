/*
 * Copy allocation that adds and cancels pages in the copy session under one job id and one
 * CopyFormat.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.accounting.CopyFormat;
import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.manager.DataAccessCenter;

import net.xoaframework.dci.print.PrintCountImpressionsPrinted;

public class CopyQuotaAllocationByRequest extends AQuotaAllocationByRequest {
	/**
	 * Set once from the item at construction, so addPages and cancelPages always pass the same
	 * format to the copy session.
	 */
	private final CopyFormat format;
	private final String jobId;
	
	public CopyQuotaAllocationByRequest(PrintCountImpressionsPrinted item, String jobId) {
		this.jobId = jobId;
		// Conversion runs in the constructor; an item without a media size gets the default format.
		format = convertItemToCopyFormat(item);
	}
	
	/**
	 * Looks up the copy session on each call, rather than keeping it in a field.
	 */
	void addPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.addCopyPages(jobId, format, pages);
	}
	
	void cancelPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.cancelCopyPages(jobId, format, pages);
	}
	
	String toStringDetails() {
		return "-- Id[" + jobId + "] COPY Allocation (" + format + ")";
	}

}
