/*
 * Allocation that never grants anything. Every request is denied with zero groups and zero pages,
 * and confirm and cancel do nothing, so it never adds pages to or removes pages from any session.
 */
package com.obvaren.gespage.quota.allocation;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.quota.AQuotaObject;

import net.xoaframework.dci.jobs.quotas.QuotaAllocationByRequest;
import net.xoaframework.dci.jobs.quotas.QuotaAllocationResult;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.types.CommonFailureEx;

public class NullQuotaAllocationByRequest extends AQuotaObject implements QuotaAllocationByRequest {
    
    private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";
    
    public NullQuotaAllocationByRequest() {
        
    }

    /**
     * Its argument is only written to the log, so the null passed by requestAsUnits still gets the
     * same denial.
     */
    public QuotaRequestResults request(QuotaRequestCounts quotaRequestCount_p) throws CommonFailureEx {
        GpLogger.debug(className, "request", "Nothing Goes: " + quotaRequestCount_p);
        
        return new QuotaRequestResults(0,
                                       QuotaAllocationResult.QAR_DENIED,
                                       0,
                                       false);
    }
    
    public void confirm(int count) throws CommonFailureEx {
        
    }

    public void cancel(int count) throws CommonFailureEx {
        
    }
    
    /**
     * The repeat count is ignored; the result is the same denial that request gives.
     */
    public QuotaRequestResults requestAsUnits(int repeat) throws CommonFailureEx {
        return request(null);
    }

}
