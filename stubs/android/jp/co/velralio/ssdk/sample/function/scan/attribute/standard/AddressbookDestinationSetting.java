/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

/** A destination from the device's address book. */
public class AddressbookDestinationSetting implements DestinationSettingItem {

    public enum DestinationKind { MAIL, FOLDER }

    private final DestinationKind destinationKind;

    public AddressbookDestinationSetting(DestinationKind destinationKind) {
        this.destinationKind = destinationKind;
    }

    public DestinationKind getDestinationKind() {
        return destinationKind;
    }
}
