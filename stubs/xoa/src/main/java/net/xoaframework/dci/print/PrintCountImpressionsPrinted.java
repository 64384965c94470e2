/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.print;

import net.xoaframework.dci.accountingbasics.CountableItem;
import net.xoaframework.mfptypes.images.ImageOnMediaAccountingCharacteristics;

public class PrintCountImpressionsPrinted implements CountableItem {
    public final ImageOnMediaAccountingCharacteristics imageCharacteristics;

    public PrintCountImpressionsPrinted(ImageOnMediaAccountingCharacteristics imageCharacteristics) {
        this.imageCharacteristics = imageCharacteristics;
    }
}
