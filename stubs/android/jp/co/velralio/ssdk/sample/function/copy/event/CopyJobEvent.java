/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.event;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;

/** The state of a copy job changed. */
public class CopyJobEvent {

    private final CopyJobAttributeSet attributes;

    public CopyJobEvent(CopyJobAttributeSet attributes) {
        this.attributes = attributes;
    }

    public CopyJobAttributeSet getAttributeSet() {
        return attributes;
    }
}
