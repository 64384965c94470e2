/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttribute;

/** The state of the copier. */
public enum CopyState implements CopyServiceAttribute {
    IDLE, PROCESSING, STOPPED;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return CopyState.class;
    }
}
