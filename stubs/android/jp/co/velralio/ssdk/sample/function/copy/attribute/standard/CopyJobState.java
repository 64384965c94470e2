/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** The state of a copy job. */
public enum CopyJobState implements CopyJobAttribute {
    PENDING, PROCESSING, PROCESSING_STOPPED, COMPLETED, CANCELED, ABORTED;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobState.class;
    }
}
