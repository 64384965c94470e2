/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

/** A folder destination typed in by hand (SMB). */
public class SmbAddressManualDestinationSetting implements DestinationSettingItem {

    private final String path;

    public SmbAddressManualDestinationSetting(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
