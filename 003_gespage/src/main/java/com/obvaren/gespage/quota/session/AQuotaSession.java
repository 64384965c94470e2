/*
 * Base class for per-job quota sessions. allocateByRequest asks the subclass factory for an
 * allocation and records it in a list shared by every session and in this session's own list.
 * disconnect releases this session's allocations, tells the copy-session accounting that the job
 * is complete, then drops those allocations from both lists. Subclasses supply the item template,
 * the job type and the factory, which may return null for items it does not handle. The
 * partial-request and demand allocation kinds return null.
 */
package com.obvaren.gespage.quota.session;

import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.quota.AQuotaObject;
import com.obvaren.gespage.quota.allocation.AQuotaAllocationByRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByDemand;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByPartialRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.dcw.common.JobWrapper;
import net.xoaframework.types.BadParameterEx;
import net.xoaframework.types.CommonFailureEx;
import net.xoaframework.types.ParameterPositionSet;

public abstract class AQuotaSession extends AQuotaObject implements QuotaSession {

	/**
	 * Built from the runtime class, so in a subclass instance this field also holds that
	 * subclass's simple name, for example "[CopyQuotaSession]".
	 */
	private String className="[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";

	/**
	 * Static, so it holds the allocations of all live sessions of every job type. Every access in
	 * this class holds its lock.
	 */
	public final static List<AQuotaAllocationByRequest> requests = new LinkedList<>();	
	final public String jobId;
	
	/**
	 * Allocations created by this session; guarded by the lock on requests.
	 */
	private final List<AQuotaAllocationByRequest> ownRequests = new ArrayList<>();
	
	public AQuotaSession(String jobId){
		this.jobId = jobId;
	}
	
	abstract public CountableItemTemplate itemsOfInterest();
	
	abstract public JobWrapper.JobType getJobType();
	
	@Override
	public void disconnect() throws CommonFailureEx
	{
		List<AQuotaAllocationByRequest> own;
		// The copy is taken under the lock, so release runs over a stable snapshot without holding
		// the shared lock.
		synchronized (requests) {
			own = new ArrayList<>(ownRequests);
		}
		Iterator<AQuotaAllocationByRequest> requestsIt = own.iterator();
		while (requestsIt.hasNext()) {
			AQuotaAllocationByRequest request = requestsIt.next();
			request.release();
		}
		
		GpLogger.debug(className, "disconnect", "-- Id[" + this.jobId + "]");
		final DataAccessCenter dac = DataAccessCenter.getInstance();
		
		GpCopySession cs = dac.getGpCopySession();
		// Runs only after every own allocation has been released. If release or completeJob
		// throws, the allocations stay in both lists.
		cs.completeJob(getJobType(), jobId);

		// Removes only this session's allocations from the shared list.
		synchronized (requests) {
			requests.removeAll(own);
			ownRequests.removeAll(own);
		}
	}


	@Override
	public void reset() throws CommonFailureEx
	{
		GpLogger.debug(className, "reset", "-- Id[" + this.jobId + "]");
	}

	/**
	 * May return null, in which case allocateByRequest records nothing and passes null back to its
	 * caller.
	 */
	abstract AQuotaAllocationByRequest createQuotaAllocationByRequest(CountableItem iItem);
	
	/**
	 * Additions to the shared list are made while holding its lock, so sessions do not add to it
	 * at the same time.
	 */
	@Override
	synchronized public QuotaAllocationByRequest allocateByRequest(CountableItem iItem) throws CommonFailureEx
	{
		if (iItem == null)
		{
			throw new BadParameterEx(new ParameterPositionSet(new ArrayList<>()), (byte) 1, "CoutabileItem is null");
		}
		GpLogger.debug(className, "allocateByRequest", "-- Id[" + this.jobId + "] " + iItem);

		// The item is already known to be non-null here because of the check above.
		AQuotaAllocationByRequest newRequest = createQuotaAllocationByRequest(iItem);
		
		if(newRequest != null) {
			synchronized (requests) {
				requests.add(newRequest);
				ownRequests.add(newRequest);
			}
			GpLogger.debug(className, "allocateByRequest", newRequest.toString() + " added");
		}
				
		return newRequest;
	}

	@Override
	public QuotaAllocationByPartialRequest allocateByPartialRequest(CountableItem iRequest, CountableItemCapability iUnknownCharacteristics) throws CommonFailureEx
	{
		GpLogger.debug(className, "allocateByPartialRequest", "-- Id[" + this.jobId + "] " + iRequest);
		return null;
	}

	@Override
	public QuotaAllocationByDemand allocateByDemand(CountableItem iItem) throws CommonFailureEx
	{
		GpLogger.debug(className, "allocateByDemand", "-- Id[" + this.jobId + "] " + iItem);
		return null;
	}
	
}
