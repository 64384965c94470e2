/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** The resolution of a scan, in dots per inch. */
public enum ScanResolution implements ScanRequestAttribute {
    DPI_200(200), DPI_300(300), DPI_400(400), DPI_600(600);

    private final int pixels;

    ScanResolution(int pixels) {
        this.pixels = pixels;
    }

    public int getPixels() {
        return pixels;
    }

    /** The resolution of that many dots per inch, or null. */
    public static ScanResolution getScanResolution(short dpi) {
        for (ScanResolution resolution : values()) {
            if (resolution.pixels == dpi) {
                return resolution;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class<?> getCategory() {
        return ScanResolution.class;
    }
}
