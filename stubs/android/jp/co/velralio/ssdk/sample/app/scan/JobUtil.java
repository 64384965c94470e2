/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan;

import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerStateReasons;

/** The texts of the scanner's state for the SDK's alert dialog. */
public final class JobUtil {

    private JobUtil() {
    }

    public static String makeAlertStateString(ScannerState state) {
        return state != null ? state.toString() : "";
    }

    public static String makeAlertStateReasonString(ScannerStateReasons reasons) {
        if (reasons != null) {
            for (ScannerStateReason reason : reasons.getReasons()) {
                return reason.toString();
            }
        }
        return "";
    }
}
