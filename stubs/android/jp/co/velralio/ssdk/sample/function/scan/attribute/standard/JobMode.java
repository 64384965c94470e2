/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** What a scan job does with the scanned pages. */
public enum JobMode implements ScanRequestAttribute {
    SCAN_AND_SEND, SCAN_AND_STORE_LOCAL, SEND_STORED_FILE;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return JobMode.class;
    }
}
