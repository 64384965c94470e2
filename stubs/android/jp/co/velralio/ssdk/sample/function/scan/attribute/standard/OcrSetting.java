/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** Text recognition in one language (the scanner here reads no setting). */
public class OcrSetting implements ScanRequestAttribute {

    public enum OcrLanguage { ENGLISH, FRENCH, SPANISH, SWEDISH, TURKISH, HEBREW }

    public OcrSetting(OcrLanguage language) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Class<?> getCategory() {
        return OcrSetting.class;
    }
}
