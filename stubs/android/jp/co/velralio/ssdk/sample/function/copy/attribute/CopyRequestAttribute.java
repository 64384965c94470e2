/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.library.function.attribute.Attribute;

/** An attribute of the Request category. */
public interface CopyRequestAttribute extends Attribute {
}
