/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.jobs.quotas;

import net.xoaframework.types.CommonFailureEx;

public interface QuotaAllocationByRequest {
    QuotaRequestResults request(QuotaRequestCounts counts) throws CommonFailureEx;

    QuotaRequestResults requestAsUnits(int repeat) throws CommonFailureEx;

    void confirm(int count) throws CommonFailureEx;

    void cancel(int count) throws CommonFailureEx;

    /** Gives back what was allocated and neither confirmed nor cancelled. */
    default void release() {
    }
}
