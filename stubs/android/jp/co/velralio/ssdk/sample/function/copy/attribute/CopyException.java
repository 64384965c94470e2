/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

/** A copy request the device refused. */
public class CopyException extends Exception {
    private static final long serialVersionUID = 1L;

    public CopyException(String message) {
        super(message);
    }
}
