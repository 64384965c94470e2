/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** The file format of the scanned pages. */
public class FileSetting implements ScanRequestAttribute {

    public enum FileFormat { PDF, TIFF, JPEG }

    private FileFormat fileFormat = FileFormat.PDF;

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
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
