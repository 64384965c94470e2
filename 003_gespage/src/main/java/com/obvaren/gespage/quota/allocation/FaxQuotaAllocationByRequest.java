/*
 * Fax allocation whose addPages and cancelPages forward the page count to the copy session's fax
 * methods, under the job id given at construction. toStringDetails labels log lines with that id.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.manager.DataAccessCenter;

import net.xoaframework.dci.fax.FaxSendCountImagesSent;

/**
 * Fax pages are charged by count only; the fax item is not used for pricing.
 */
public class FaxQuotaAllocationByRequest extends AQuotaAllocationByRequest {
	private final String jobId;
	
	/**
	 * The item argument is not stored; only jobId is kept.
	 */
	public FaxQuotaAllocationByRequest(FaxSendCountImagesSent item, String jobId) {
		this.jobId = jobId;
	}
	
	void addPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.addFaxPages(jobId, pages);
	}
	
	void cancelPages(int pages) {
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		GpCopySession cs = dataAccessCenter.getGpCopySession();
		
		cs.cancelFaxPages(jobId, pages);
	}
	
	String toStringDetails() {
		return "-- Id[" + jobId + "] FAX Allocation";
	}
}
