/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The error list of an error answer: {"errors":[{"messageId":..,"message":..}]}. */
public class ErrorResponseBody extends Element implements ResponseBody {

    public ErrorResponseBody(Map<String, Object> values) {
        super(values);
    }

    public List<Errors> getErrors() {
        List<Errors> errors = new ArrayList<>();
        List<Map<String, Object>> array = getArrayValue("errors");
        if (array != null) {
            for (Map<String, Object> item : array) {
                errors.add(new Errors(item));
            }
        }
        return errors;
    }

    public static class Errors extends Element {

        Errors(Map<String, Object> values) {
            super(values);
        }

        public String getMessageId() {
            return getStringValue("messageId");
        }

        public String getMessage() {
            return getStringValue("message");
        }
    }
}
