/*
 * Scan allocation that adds and cancels pages in the copy session's scan count, under the job id
 * given at construction. The stored-impressions item is not kept, so pages are charged by count
 * alone.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.manager.DataAccessCenter;

import net.xoaframework.documentcreation.storing.StoreCountImpressionsStored;

public class ScanQuotaAllocationByRequest extends AQuotaAllocationByRequest {
	private final String jobId;
	
	public ScanQuotaAllocationByRequest(StoreCountImpressionsStored item, String jobId) {
		this.jobId = jobId;
	}
	
	void addPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.addScanPages(jobId, pages);
	}
	
	void cancelPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.cancelScanPages(jobId, pages);
	}
	
	String toStringDetails() {
		return "-- Id[" + jobId + "] SCAN Allocation";
	}
}
