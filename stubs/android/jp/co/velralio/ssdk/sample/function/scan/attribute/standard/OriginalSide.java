/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** Simplex or duplex originals. */
public enum OriginalSide implements ScanRequestAttribute {
    ONE_SIDE, TOP_TO_TOP;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSide.class;
    }
}
