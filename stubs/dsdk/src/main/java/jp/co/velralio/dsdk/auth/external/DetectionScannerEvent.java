package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DetectionScannerEvent: one scanned page.
 */
public class DetectionScannerEvent extends DetectionEvent {

    public DetectionScannerEvent(ColorModeName colorMode, String scanSize) {
        super(colorMode, scanSize);
    }

    public String getScanSize() {
        return getSize();
    }
}
