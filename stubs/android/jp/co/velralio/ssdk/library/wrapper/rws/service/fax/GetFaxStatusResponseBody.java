/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.fax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** The state of the device's fax function. */
public class GetFaxStatusResponseBody extends Element implements ResponseBody {

    GetFaxStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getFaxStatus() {
        return getStringValue("faxStatus");
    }

    public FaxStatusReasonsArray getFaxStatusReasons() {
        List<Map<String, Object>> array = getArrayValue("faxStatusReasons");
        return array == null ? null : new FaxStatusReasonsArray(array);
    }

    public static class FaxStatusReasonsArray extends ArrayList<FaxStatusReasons> {
        private static final long serialVersionUID = 1L;

        FaxStatusReasonsArray(List<Map<String, Object>> array) {
            for (Map<String, Object> item : array) {
                add(new FaxStatusReasons(item));
            }
        }
    }

    public static class FaxStatusReasons extends Element {

        FaxStatusReasons(Map<String, Object> values) {
            super(values);
        }

        public String getFaxStatusReason() {
            return getStringValue("faxStatusReason");
        }
    }
}
