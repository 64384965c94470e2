/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttribute;

/** The error level of the copier. */
public enum CopyOccuredErrorLevel implements CopyServiceAttribute {
    NO_ERROR, ERROR, FATAL_ERROR;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return CopyOccuredErrorLevel.class;
    }
}
