/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** The file format of the scanned pages (the scanner here stores PDF and reads no setting). */
public class FileSetting implements ScanRequestAttribute {

    public enum FileFormat { PDF }

    public void setFileFormat(FileFormat fileFormat) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return FileSetting.class;
    }
}
