/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.attribute.MediaSizeName;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** The paper size of the originals (the scanner here reads no setting). */
public class OriginalSize implements ScanRequestAttribute {

    /** The size the scanner detects. */
    public static final OriginalSize AUTO = new OriginalSize(null);

    public OriginalSize(MediaSizeName mediaSizeName) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSize.class;
    }
}
