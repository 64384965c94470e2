/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.documentcreation.storing;

import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;

public class StoreCountImpressionsStoredCapability extends CountableItemCapabilityBase {
    public StoreCountImpressionsStoredCapability(StoredImageAccountingCharacteristicsCapability characteristics) {
    }
}
