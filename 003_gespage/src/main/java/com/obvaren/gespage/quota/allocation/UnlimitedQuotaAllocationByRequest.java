/*
 * Grants every quota request in full. request sums the per-item counts and reports them as
 * available. confirm and cancel do nothing because no balance is kept. requestAsUnits turns a
 * plain amount into a list of ones, so it follows the same summing path.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.quota.AQuotaObject;

import java.util.Arrays;

import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationResult;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.types.CommonFailureEx;
import net.xoaframework.types.collections.XOAList;

/**
 * 
 * This is an unlimited quota object. <br>
 * 
 */
public class UnlimitedQuotaAllocationByRequest extends AQuotaObject implements QuotaAllocationByRequest
{
	private String className="[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";

	public QuotaRequestResults request(QuotaRequestCounts iQuota)	throws CommonFailureEx
	{
		XOAList<Integer> countsSet = iQuota.atomicCount;
		int total = 0;
		for (Integer count : countsSet)
		{
			total += count.intValue();
		}
		GpLogger.debug(className, "request", "total: "+ total);
		
		// The first argument is the number of counts. For counts [2, 3] this passes size 2 and
		// total 5.
		return new QuotaRequestResults(iQuota.atomicCount.size(), QuotaAllocationResult.QAR_AVAILABLE, total, false);
	}

	public void confirm(int iAllocated) throws CommonFailureEx
	{
	}

	public void cancel(int iAllocated) throws CommonFailureEx
	{
	}

	public QuotaRequestResults requestAsUnits(int iQuotaAmount) throws CommonFailureEx {
		// A negative amount makes the array allocation throw. Zero gives an empty list and a total
		// of 0. An amount of 3 gives [1, 1, 1] and a total of 3.
		Integer [] one = new Integer[iQuotaAmount];
		Arrays.fill(one, 1);
        return request(new QuotaRequestCounts(Arrays.asList(one)));
	}
}
