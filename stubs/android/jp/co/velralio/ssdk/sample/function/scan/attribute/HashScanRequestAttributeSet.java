/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

/** The settings of a scan request, one per category. */
public class HashScanRequestAttributeSet extends HashAttributeSet<ScanRequestAttribute> implements ScanRequestAttributeSet {
}
