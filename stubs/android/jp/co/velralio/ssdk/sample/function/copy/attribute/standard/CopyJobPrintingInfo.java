/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** The printing part of a copy job: its state and page count. */
public class CopyJobPrintingInfo implements CopyJobAttribute {

    private final CopyJobState status;
    private final int count;

    public CopyJobPrintingInfo(CopyJobState status, int count) {
        this.status = status;
        this.count = count;
    }

    public CopyJobState getPrintingStatus() {
        return status;
    }

    public int getPrintedCopies() {
        return count;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobPrintingInfo.class;
    }
}
