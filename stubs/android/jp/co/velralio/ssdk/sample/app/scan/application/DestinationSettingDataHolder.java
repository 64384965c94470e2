/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.DestinationSettingItem;

/** The chosen scan destination and how many mail and folder destinations the scanner takes. */
public class DestinationSettingDataHolder {

    private DestinationSettingItem destination;

    public void init(ScanService service) throws ScanResponseException {
        service.getAttributesThrowExpection();
    }

    /** init asks once and does not retry here: nothing to cancel. */
    public void setRetryCancelled(boolean cancelled) {
    }

    public DestinationSettingItem getDestinationSettingItem() {
        return destination;
    }

    public void setDestinationSettingItem(DestinationSettingItem destination) {
        this.destination = destination;
    }

    /** The scanner here reports no mail or folder destinations. */
    public int getSupportedMails() {
        return 0;
    }

    public int getSupportedFolders() {
        return 0;
    }

    /** The name shown for the destination: its address, or "" if none is chosen. */
    public String getDestDisplayName() {
        if (destination instanceof AddressbookDestinationSetting) {
            return ((AddressbookDestinationSetting) destination).getDestinationKind().name();
        }
        return destination == null ? "" : destination.toString();
    }
}
