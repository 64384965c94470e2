/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

/** Where a scan job sends its pages. */
public interface DestinationSettingItem {
}
