/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.copy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** The state of the device's copy function. */
public class GetCopyStatusResponseBody extends Element implements ResponseBody {

    GetCopyStatusResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getCopyStatus() {
        return getStringValue("copyStatus");
    }

    public CopyStatusReasonsArray getCopyStatusReason() {
        List<Map<String, Object>> array = getArrayValue("copyStatusReason");
        return array == null ? null : new CopyStatusReasonsArray(array);
    }

    public static class CopyStatusReasonsArray extends ArrayList<CopyStatusReasons> {
        private static final long serialVersionUID = 1L;

        CopyStatusReasonsArray(List<Map<String, Object>> array) {
            for (Map<String, Object> item : array) {
                add(new CopyStatusReasons(item));
            }
        }
    }

    public static class CopyStatusReasons extends Element {

        CopyStatusReasons(Map<String, Object> values) {
            super(values);
        }

        public String getCopyStatusReason() {
            return getStringValue("copyStatusReason");
        }
    }
}
