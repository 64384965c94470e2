/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** The scanning part of a copy job: its state and page count. */
public class CopyJobScanningInfo implements CopyJobAttribute {

    private final CopyJobState status;
    private final int count;

    public CopyJobScanningInfo(CopyJobState status, int count) {
        this.status = status;
        this.count = count;
    }

    public CopyJobState getScanningStatus() {
        return status;
    }

    public int getScanedCount() {
        return count;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobScanningInfo.class;
    }
}
