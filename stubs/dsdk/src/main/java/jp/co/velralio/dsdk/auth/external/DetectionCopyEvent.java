package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DetectionCopyEvent: one copied page.
 */
public class DetectionCopyEvent extends DetectionEvent {

    private final String userId;
    private final DuplexModeName duplexMode;

    public DetectionCopyEvent(String userId, ColorModeName colorMode, String paperSize, DuplexModeName duplexMode) {
        super(colorMode, paperSize);
        this.userId = userId;
        this.duplexMode = duplexMode;
    }

    public String getUserId() {
        return userId;
    }

    public String getPaperSize() {
        return getSize();
    }

    public DuplexModeName getDuplexMode() {
        return duplexMode;
    }
}
