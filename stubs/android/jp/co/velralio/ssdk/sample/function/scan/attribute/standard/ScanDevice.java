/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** Which scanning unit reads the originals. */
public enum ScanDevice implements ScanRequestAttribute {
    AUTO;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return ScanDevice.class;
    }
}
