/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.fax;

import java.io.IOException;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;
import jp.co.velralio.ssdk.library.wrapper.rws.service.FunctionStatus;

/** The device's fax function; its state is held here ("idle" until set). */
public class Fax {

    private static final FunctionStatus STATUS = new FunctionStatus("fax");

    public Response<GetFaxStatusResponseBody> getFaxStatus(Request request) throws IOException, InvalidResponseException {
        return new Response<>(new RestResponse(200), new GetFaxStatusResponseBody(STATUS.values("faxStatusReasons")));
    }
}
