/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.copy;

import java.io.IOException;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;
import jp.co.velralio.ssdk.library.wrapper.rws.service.FunctionStatus;

/** The device's copy function; its state is held here ("idle" until set). */
public class Copy {

    private static final FunctionStatus STATUS = new FunctionStatus("copy");

    /** Sets the state the device reports, e.g. "processing", "stopped", "maintenance". */
    public static void setStatus(String newStatus, String... reasons) {
        STATUS.set(newStatus, reasons);
    }

    public Response<GetCopyStatusResponseBody> getCopyStatus(Request request) throws IOException, InvalidResponseException {
        return new Response<>(new RestResponse(200), new GetCopyStatusResponseBody(STATUS.values("copyStatusReason")));
    }
}
