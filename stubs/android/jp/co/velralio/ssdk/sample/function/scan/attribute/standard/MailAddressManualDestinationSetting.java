/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

/** A mail destination typed in by hand. */
public class MailAddressManualDestinationSetting implements DestinationSettingItem {

    private final String mailAddress;

    public MailAddressManualDestinationSetting(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getMailAddress() {
        return mailAddress;
    }
}
