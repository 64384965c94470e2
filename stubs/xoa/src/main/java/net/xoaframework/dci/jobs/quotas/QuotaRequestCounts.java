/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.jobs.quotas;

import java.util.List;

import net.xoaframework.types.collections.XOAList;

/** The pages a job asks for, in groups that are granted whole or page by page. */
public class QuotaRequestCounts {
    public final XOAList<Integer> atomicCount;

    public QuotaRequestCounts(List<Integer> atomicCount) {
        this.atomicCount = new XOAList<Integer>(atomicCount);
    }

    @Override
    public String toString() {
        return atomicCount.toString();
    }
}
