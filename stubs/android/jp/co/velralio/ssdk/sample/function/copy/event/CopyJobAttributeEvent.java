/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.event;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;

/** The attributes of a copy job changed. */
public class CopyJobAttributeEvent {

    private final CopyJobAttributeSet attributes;

    public CopyJobAttributeEvent(Object source, CopyJobAttributeSet attributes) {
        this.attributes = attributes;
    }

    public CopyJobAttributeSet getUpdateAttributes() {
        return attributes;
    }
}
