/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute;

/** The error level of the scanner. */
public enum OccuredErrorLevel implements ScanServiceAttribute {
    NO_ERROR, ERROR, FATAL_ERROR;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return OccuredErrorLevel.class;
    }
}
