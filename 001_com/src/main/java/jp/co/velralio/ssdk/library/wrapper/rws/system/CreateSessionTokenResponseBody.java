/*
 * Wraps a response element map and returns the session token string stored under the
 * "sessionToken" key, using the inherited getStringValue lookup; its package-private constructor
 * limits creation to this package.
 */
package jp.co.velralio.ssdk.library.wrapper.rws.system;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

public class CreateSessionTokenResponseBody extends Element implements ResponseBody {
    private static final String KEY_SESSION_TOKEN = "sessionToken";

    CreateSessionTokenResponseBody(Map<String, Object> elements) {
        super(elements);
    }

    public String getSessionToken() {
        return getStringValue(KEY_SESSION_TOKEN);
    }

}
