/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.fax;

import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicsCapability;

public class FaxSendCountImagesSentCapability extends CountableItemCapabilityBase {
    public FaxSendCountImagesSentCapability(ImageAccountingCharacteristicsCapability characteristics) {
    }
}
