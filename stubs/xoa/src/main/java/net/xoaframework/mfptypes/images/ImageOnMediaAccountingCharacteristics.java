/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes.images;

public class ImageOnMediaAccountingCharacteristics {
    public final ImageOnMediaAccountingCharacteristicValues values;

    public ImageOnMediaAccountingCharacteristics(ImageOnMediaAccountingCharacteristicValues values) {
        this.values = values;
    }
}
