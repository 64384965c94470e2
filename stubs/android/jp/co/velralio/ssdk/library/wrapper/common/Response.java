/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;

/** A successful REST answer and its body. */
public class Response<T extends ResponseBody> {

    private final RestResponse response;
    private final T body;

    public Response(RestResponse response, T body) {
        this.response = response;
        this.body = body;
    }

    public RestResponse getResponse() {
        return response;
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public T getBody() {
        return body;
    }
}
