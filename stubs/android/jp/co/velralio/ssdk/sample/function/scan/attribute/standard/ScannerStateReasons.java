/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute;

/** The reasons of the current state. */
public class ScannerStateReasons implements ScanServiceAttribute {

    private final Set<ScannerStateReason> reasons = new LinkedHashSet<>();

    public ScannerStateReasons(ScannerStateReason... reasons) {
        for (ScannerStateReason reason : reasons) {
            this.reasons.add(reason);
        }
    }

    public Set<ScannerStateReason> getReasons() {
        return reasons;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return ScannerStateReasons.class;
    }
}
