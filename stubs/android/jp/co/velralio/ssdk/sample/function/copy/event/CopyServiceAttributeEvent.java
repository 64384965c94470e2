/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.event;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttributeSet;

/** The attributes of the copier changed. */
public class CopyServiceAttributeEvent {

    private final CopyServiceAttributeSet attributes;

    public CopyServiceAttributeEvent(CopyServiceAttributeSet attributes) {
        this.attributes = attributes;
    }

    public CopyServiceAttributeSet getAttributes() {
        return attributes;
    }
}
