/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes.images;

import java.util.Map;

/** The characteristics of counted impressions: tag to value (Boolean colour, SimplePlex, PaperSize). */
public class ImageOnMediaAccountingCharacteristicValues {
    private final Map<Object, Object> values;

    public ImageOnMediaAccountingCharacteristicValues(Map<Object, Object> values) {
        this.values = values;
    }

    public boolean containsTag(Object tag) {
        return values.containsKey(tag);
    }

    public Object get(Object tag) {
        return values.get(tag);
    }
}
