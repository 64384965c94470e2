/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.event;

/** Told when a copy job's attributes change. */
public interface CopyJobAttributeListener {
    void updateAttributes(CopyJobAttributeEvent event);
}
