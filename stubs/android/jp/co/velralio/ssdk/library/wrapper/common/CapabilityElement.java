/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import java.util.Map;

/** An Element that lists what the device supports. */
public class CapabilityElement extends Element {

    public CapabilityElement(Map<String, Object> values) {
        super(values);
    }
}
