package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DetectionPrinterEvent: one printed page.
 */
public class DetectionPrinterEvent extends DetectionEvent {

    private final DuplexModeName duplexMode;

    public DetectionPrinterEvent(ColorModeName colorMode, String paperSize, DuplexModeName duplexMode) {
        super(colorMode, paperSize);
        this.duplexMode = duplexMode;
    }

    public String getPaperSize() {
        return getSize();
    }

    public DuplexModeName getDuplexMode() {
        return duplexMode;
    }
}
