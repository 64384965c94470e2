/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.documentcreation.storing;

import java.util.Set;

import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicsCapability;

public class StoredImageAccountingCharacteristicsCapability extends ImageAccountingCharacteristicsCapability {
    public StoredImageAccountingCharacteristicsCapability(Set<Object> tags) {
        super(tags);
    }
}
