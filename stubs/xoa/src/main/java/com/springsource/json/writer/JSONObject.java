/* Stand-in of the platform's JSON object (page commands and request bodies), handed on to org.json. */
package com.springsource.json.writer;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
        super();
    }

    public JSONObject(String source) {
        super(source);
    }
}
