/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The state of one device function (copy, fax, scanner), as its status call reports it ("idle" until set). */
public class FunctionStatus {

    private final String function;
    private String status = "idle";
    private final List<String> reasons = new ArrayList<>();

    public FunctionStatus(String function) {
        this.function = function;
    }

    /** Sets the state the device reports, e.g. "processing", "stopped", "maintenance". */
    public synchronized void set(String newStatus, String... newReasons) {
        status = newStatus;
        reasons.clear();
        for (String reason : newReasons) {
            reasons.add(reason);
        }
    }

    /** The status body: "<function>Status", and its reasons under reasonsKey. */
    public synchronized Map<String, Object> values(String reasonsKey) {
        Map<String, Object> values = new HashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();
        values.put(function + "Status", status);
        for (String reason : reasons) {
            Map<String, Object> item = new HashMap<>();
            item.put(function + "StatusReason", reason);
            items.add(item);
        }
        values.put(reasonsKey, items);
        return values;
    }
}
