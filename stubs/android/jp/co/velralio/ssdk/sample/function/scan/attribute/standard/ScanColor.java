/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** The colour mode of a scan. */
public enum ScanColor implements ScanRequestAttribute {
    AUTO_COLOR, COLOR_TEXT_PHOTO, GRAYSCALE;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return ScanColor.class;
    }
}
