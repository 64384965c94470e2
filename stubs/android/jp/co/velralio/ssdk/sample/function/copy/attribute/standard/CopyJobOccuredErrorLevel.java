/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** The error level of a copy job. */
public enum CopyJobOccuredErrorLevel implements CopyJobAttribute {
    NO_ERROR, ERROR, FATAL_ERROR;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobOccuredErrorLevel.class;
    }
}
