/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;

/** Thrown for an error answer (4xx, 5xx) of the device. */
public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final RestResponse response;
    private final ErrorResponseBody body;

    public InvalidResponseException(RestResponse response, ErrorResponseBody body) {
        super("status " + response.getStatusCode());
        this.response = response;
        this.body = body;
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public boolean hasBody() {
        return body != null;
    }

    public ErrorResponseBody getBody() {
        return body;
    }
}
