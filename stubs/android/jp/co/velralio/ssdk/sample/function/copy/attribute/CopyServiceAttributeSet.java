/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;

/** The attributes of the copier. */
public class CopyServiceAttributeSet extends HashAttributeSet<CopyServiceAttribute> {
}
