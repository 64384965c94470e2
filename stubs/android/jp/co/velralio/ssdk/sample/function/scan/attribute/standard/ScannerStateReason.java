/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute;

/** Why the scanner is not ready. */
public enum ScannerStateReason implements ScanServiceAttribute {
    COVER_OPEN, MEDIA_JAM, PAUSED, OTHER;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return ScannerStateReason.class;
    }
}
