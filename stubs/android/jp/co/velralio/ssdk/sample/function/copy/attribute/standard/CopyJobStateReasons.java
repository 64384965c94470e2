/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;

/** The reasons of the current state. */
public class CopyJobStateReasons implements CopyJobAttribute, Iterable<CopyJobStateReason> {

    private final Set<CopyJobStateReason> reasons = new LinkedHashSet<>();

    public CopyJobStateReasons(CopyJobStateReason... reasons) {
        for (CopyJobStateReason reason : reasons) {
            this.reasons.add(reason);
        }
    }

    public Set<CopyJobStateReason> getReasons() {
        return reasons;
    }

    @Override
    public Iterator<CopyJobStateReason> iterator() {
        return reasons.iterator();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return CopyJobStateReasons.class;
    }
}
