/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** PDF options. */
public class PdfSetting implements ScanRequestAttribute {

    private boolean highCompression;
    private boolean highQuality;

    public void setHighCompressionPdf(boolean highCompression) {
        this.highCompression = highCompression;
    }

    public void setHighCompressionPdfHiqualityMode(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public boolean isHighCompressionPdf() {
        return highCompression;
    }

    public boolean isHighCompressionPdfHiqualityMode() {
        return highQuality;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return PdfSetting.class;
    }
}
