/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

/**
 * A REST request: its body. Headers and query go to the device's REST API, which is not here: the
 * rws classes answer from memory and read neither.
 */
public class Request {

    private RequestBody body;

    public void setHeader(RequestHeader header) {
    }

    public void setQuery(RequestQuery query) {
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public RequestBody getBody() {
        return body;
    }
}
