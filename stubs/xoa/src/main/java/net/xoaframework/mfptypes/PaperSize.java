/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.mfptypes;

/** A paper size in universal units (72000 a millimetre). */
public class PaperSize {
    public static final int UNITS_PER_MM = 72000;
    public final Dimensions dimensions;

    public PaperSize(int widthMM, int heightMM) {
        dimensions = new Dimensions(new Length(widthMM * UNITS_PER_MM), new Length(heightMM * UNITS_PER_MM));
    }

    public static class Dimensions {
        public final Length w;
        public final Length h;

        Dimensions(Length w, Length h) {
            this.w = w;
            this.h = h;
        }
    }

    public static class Length {
        public final int universalUnits;

        Length(int universalUnits) {
            this.universalUnits = universalUnits;
        }

        public int getAsMM() {
            return universalUnits / UNITS_PER_MM;
        }
    }
}
