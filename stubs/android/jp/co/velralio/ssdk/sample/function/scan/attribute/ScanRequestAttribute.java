/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.scan.attribute;

import jp.co.velralio.ssdk.library.function.attribute.Attribute;

/** An attribute of the scan request category. */
public interface ScanRequestAttribute extends Attribute {
}
