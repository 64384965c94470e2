/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

/** A REST request: headers, query and body. */
public class Request {

    private RequestHeader header = new RequestHeader();
    private RequestQuery query = new RequestQuery();
    private RequestBody body;

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public RequestHeader getHeader() {
        return header;
    }

    public void setQuery(RequestQuery query) {
        this.query = query;
    }

    public RequestQuery getQuery() {
        return query;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public RequestBody getBody() {
        return body;
    }
}
