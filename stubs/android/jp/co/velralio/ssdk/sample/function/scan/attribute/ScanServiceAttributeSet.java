/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

/** The attributes of the scanner. */
public class ScanServiceAttributeSet extends HashAttributeSet<ScanServiceAttribute> {
}
