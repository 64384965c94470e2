/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** The state of the device's scanner function. */
public class GetScannerStatusResponseBody extends Element implements ResponseBody {

    GetScannerStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getScannerStatus() {
        return getStringValue("scannerStatus");
    }

    public ScannerStatusReasonsArray getScannerStatusReasons() {
        List<Map<String, Object>> array = getArrayValue("scannerStatusReasons");
        return array == null ? null : new ScannerStatusReasonsArray(array);
    }

    public static class ScannerStatusReasonsArray extends ArrayList<ScannerStatusReasons> {
        private static final long serialVersionUID = 1L;

        ScannerStatusReasonsArray(List<Map<String, Object>> array) {
            for (Map<String, Object> item : array) {
                add(new ScannerStatusReasons(item));
            }
        }
    }

    public static class ScannerStatusReasons extends Element {

        ScannerStatusReasons(Map<String, Object> values) {
            super(values);
        }

        public String getScannerStatusReason() {
            return getStringValue("scannerStatusReason");
        }
    }
}
