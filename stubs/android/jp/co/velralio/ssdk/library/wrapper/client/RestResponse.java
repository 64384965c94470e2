/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.client;

/** The raw HTTP answer of the device. */
public class RestResponse {

    private final int statusCode;

    public RestResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "RestResponse[" + statusCode + "]";
    }
}
