/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.AttributeSet;

/** The settings of a scan request. */
public interface ScanRequestAttributeSet extends AttributeSet<ScanRequestAttribute> {
}
