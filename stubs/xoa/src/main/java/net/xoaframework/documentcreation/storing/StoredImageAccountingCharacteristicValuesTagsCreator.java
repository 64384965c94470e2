/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.documentcreation.storing;

import net.xoaframework.mfptypes.images.ImageAccountingCharacteristicValuesTagsCreator;

public class StoredImageAccountingCharacteristicValuesTagsCreator extends ImageAccountingCharacteristicValuesTagsCreator {
}
