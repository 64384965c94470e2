/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.DestinationSettingItem;

/** The chosen scan destination and how many mail and folder destinations the scanner takes. */
public class DestinationSettingDataHolder {

    private DestinationSettingItem destination;
    private int supportedMails;
    private int supportedFolders;
    private volatile boolean retryCancelled;

    public void init(ScanService service) throws ScanResponseException {
        service.getAttributesThrowExpection();
    }

    public void setRetryCancelled(boolean cancelled) {
        retryCancelled = cancelled;
    }

    public DestinationSettingItem getDestinationSettingItem() {
        return destination;
    }

    public void setDestinationSettingItem(DestinationSettingItem destination) {
        this.destination = destination;
    }

    public int getSupportedMails() {
        return supportedMails;
    }

    public int getSupportedFolders() {
        return supportedFolders;
    }

    /** The name shown for the destination: its address, or "" if none is chosen. */
    public String getDestDisplayName() {
        if (destination instanceof AddressbookDestinationSetting) {
            return ((AddressbookDestinationSetting) destination).getDestinationKind().name();
        }
        return destination == null ? "" : destination.toString();
    }
}
