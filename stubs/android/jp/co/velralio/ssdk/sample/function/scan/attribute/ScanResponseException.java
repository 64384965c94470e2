/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute;

/** An error answer of the device to a scan request. */
public class ScanResponseException extends Exception {
    private static final long serialVersionUID = 1L;
}
