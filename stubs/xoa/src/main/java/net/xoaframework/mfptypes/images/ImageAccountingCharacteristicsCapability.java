/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes.images;

import java.util.Set;

public class ImageAccountingCharacteristicsCapability {
    public ImageAccountingCharacteristicsCapability(Set<Object> tags) {
    }
}
