/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttribute;

/** The reasons of the current state. */
public class CopyStateReasons implements CopyServiceAttribute {

    private final Set<String> reasons = new LinkedHashSet<>();

    public CopyStateReasons(String... reasons) {
        for (String reason : reasons) {
            this.reasons.add(reason);
        }
    }

    public Set<String> getReasons() {
        return reasons;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return CopyStateReasons.class;
    }
}
