/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.event;

/** Told when the scanner's attributes change. */
public interface ScanServiceAttributeListener {
    void attributeUpdate(ScanServiceAttributeEvent event);
}
