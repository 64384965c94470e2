/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes.images;

import java.util.LinkedHashSet;
import java.util.Set;

/** Collects the characteristics (tags) a quota session wants to see on each counted item. */
public class ImageAccountingCharacteristicValuesTagsCreator {
    private final Set<Object> tags = new LinkedHashSet<Object>();

    public void add(Object tag) {
        tags.add(tag);
    }

    public Set<Object> capture() {
        return new LinkedHashSet<Object>(tags);
    }
}
