/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.print;

import net.xoaframework.dci.accountingbasics.CountableItemCapabilityBase;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristicsCapability;

public class PrintCountImpressionsPrintedCapability extends CountableItemCapabilityBase {
    public PrintCountImpressionsPrintedCapability(ImageOnMediaAccountingCharacteristicsCapability characteristics) {
    }
}
