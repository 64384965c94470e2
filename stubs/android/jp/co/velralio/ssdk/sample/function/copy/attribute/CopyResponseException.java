/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

/** An error answer of the device to a copy request, with its error ids and messages. */
public class CopyResponseException extends CopyException {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> errors = new LinkedHashMap<>();

    public CopyResponseException(String message, Map<String, String> errors) {
        super(message);
        if (errors != null) {
            this.errors.putAll(errors);
        }
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
