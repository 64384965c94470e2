/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.jobs.quotas;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.dci.accountingbasics.CountableItemCapability;
import net.xoaframework.dci.accountingbasics.CountableItemTemplate;
import net.xoaframework.types.CommonFailureEx;

public interface QuotaSession {
    CountableItemTemplate itemsOfInterest();

    QuotaAllocationByRequest allocateByRequest(CountableItem item) throws CommonFailureEx;

    QuotaAllocationByPartialRequest allocateByPartialRequest(CountableItem item, CountableItemCapability unknownCharacteristics) throws CommonFailureEx;

    QuotaAllocationByDemand allocateByDemand(CountableItem item) throws CommonFailureEx;

    void disconnect() throws CommonFailureEx;

    void reset() throws CommonFailureEx;
}
