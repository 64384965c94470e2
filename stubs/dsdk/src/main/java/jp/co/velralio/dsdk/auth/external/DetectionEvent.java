package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DetectionEvent: one job the device detected, with its colour
 * mode and paper size (e.g. "A4", "A3R").
 */
public abstract class DetectionEvent {

    private final ColorModeName colorMode;
    private final String size;

    protected DetectionEvent(ColorModeName colorMode, String size) {
        this.colorMode = colorMode;
        this.size = size;
    }

    public ColorModeName getColorMode() {
        return colorMode;
    }

    protected String getSize() {
        return size;
    }

    public String toString() {
        return getClass().getSimpleName() + " " + colorMode + " " + size;
    }
}
