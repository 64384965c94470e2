/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.impl.service;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttributeSet;

/** The dispatcher's link to the CopyService. */
public interface ServiceListener {
    void onChangeCopyServiceAttributes(CopyServiceAttributeSet attributes);
}
