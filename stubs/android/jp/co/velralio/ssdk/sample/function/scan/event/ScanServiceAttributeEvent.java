/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.event;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttributeSet;

/** The attributes of the scanner changed. */
public class ScanServiceAttributeEvent {

    private final ScanServiceAttributeSet attributes;

    public ScanServiceAttributeEvent(ScanServiceAttributeSet attributes) {
        this.attributes = attributes;
    }

    public ScanServiceAttributeSet getAttributes() {
        return attributes;
    }
}
