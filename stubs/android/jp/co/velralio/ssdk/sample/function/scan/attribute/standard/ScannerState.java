/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute;

/** The state of the scanner. */
public enum ScannerState implements ScanServiceAttribute {
    IDLE, MAINTENANCE, PROCESSING, STOPPED, UNKNOWN;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return ScannerState.class;
    }
}
