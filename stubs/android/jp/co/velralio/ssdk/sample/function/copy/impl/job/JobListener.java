/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.impl.job;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;

/** The dispatcher's link to its CopyJob. */
public interface JobListener {
    void onChangeJobStatus(CopyJobAttributeSet attributes);

    void setJobId(String jobId);

    String getJobId();
}
