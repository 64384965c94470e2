/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** PDF options (the scanner here reads no setting). */
public class PdfSetting implements ScanRequestAttribute {

    public void setHighCompressionPdf(boolean highCompression) {
    }

    public void setHighCompressionPdfHiqualityMode(boolean highQuality) {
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
