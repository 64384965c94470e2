/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes.images;

public enum ImageAccountingCharacteristic {
    IMAGE_PLEX_USED_CHAR, IMAGE_COLOR_USED_CHAR
}
