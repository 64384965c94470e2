/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

/** Text recognition in one language. */
public class OcrSetting implements ScanRequestAttribute {

    public enum OcrLanguage { ENGLISH, FRENCH, SPANISH, SWEDISH, TURKISH, HEBREW }

    private final OcrLanguage language;

    public OcrSetting(OcrLanguage language) {
        this.language = language;
    }

    public OcrLanguage getLanguage() {
        return language;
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
