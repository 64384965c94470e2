/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.copy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;

/** The device's copy function; its state is held here ("idle" until set). */
public class Copy {

    private static String status = "idle";
    private static final List<String> REASONS = new ArrayList<>();

    /** Sets the state the device reports, e.g. "processing", "stopped", "maintenance". */
    public static synchronized void setStatus(String newStatus, String... reasons) {
        status = newStatus;
        REASONS.clear();
        for (String reason : reasons) {
            REASONS.add(reason);
        }
    }

    public Response<GetCopyStatusResponseBody> getCopyStatus(Request request) throws IOException, InvalidResponseException {
        Map<String, Object> values = new HashMap<>();
        List<Map<String, Object>> reasons = new ArrayList<>();
        synchronized (Copy.class) {
            values.put("copyStatus", status);
            for (String reason : REASONS) {
                Map<String, Object> item = new HashMap<>();
                item.put("copyStatusReason", reason);
                reasons.add(item);
            }
        }
        values.put("copyStatusReason", reasons);
        return new Response<>(new RestResponse(200), new GetCopyStatusResponseBody(values));
    }
}
