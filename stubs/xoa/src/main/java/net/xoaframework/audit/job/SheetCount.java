/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit.job;

import net.xoaframework.mfptypes.PaperSize;

public class SheetCount {
    private final PaperSize paperSize;
    private final int count;
    private final UsedColor usedColor;
    private final boolean duplex;

    public SheetCount(PaperSize paperSize, int count, UsedColor usedColor, boolean duplex) {
        this.paperSize = paperSize;
        this.count = count;
        this.usedColor = usedColor;
        this.duplex = duplex;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public int getCount() {
        return count;
    }

    public UsedColor getUsedColor() {
        return usedColor;
    }

    public boolean isDuplex() {
        return duplex;
    }
}
