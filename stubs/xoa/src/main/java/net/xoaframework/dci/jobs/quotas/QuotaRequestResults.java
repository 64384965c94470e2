/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.jobs.quotas;

public class QuotaRequestResults {
    public final int allocatedGroups;
    public final QuotaAllocationResult result;
    public final int allocatedUnits;

    public QuotaRequestResults(int allocatedGroups, QuotaAllocationResult result, int allocatedUnits, boolean partial) {
        this.allocatedGroups = allocatedGroups;
        this.result = result;
        this.allocatedUnits = allocatedUnits;
    }

    @Override
    public String toString() {
        return result + " groups=" + allocatedGroups + " units=" + allocatedUnits;
    }
}
