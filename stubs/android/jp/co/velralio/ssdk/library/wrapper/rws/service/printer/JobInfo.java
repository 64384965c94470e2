/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.printer;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;

/** One print job of the device. */
public class JobInfo extends Element {

    JobInfo(Map<String, Object> values) {
        super(values);
    }

    public String getJobId() {
        return getStringValue("jobId");
    }

    public String getTrackId() {
        return getStringValue("trackId");
    }

    public String getJobStatus() {
        return getStringValue("jobStatus");
    }

    public String getUserName() {
        return getStringValue("userName");
    }
}
