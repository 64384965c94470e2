/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.CapabilityElement;

/** The scan settings the device supports. */
public class Capability extends CapabilityElement {

    public Capability(Map<String, Object> values) {
        super(values);
    }
}
