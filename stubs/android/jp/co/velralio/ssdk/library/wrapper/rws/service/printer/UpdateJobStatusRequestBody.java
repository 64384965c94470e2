/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.printer;

import java.util.HashMap;

import jp.co.velralio.ssdk.library.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.library.wrapper.common.WritableElement;

/** The new state of a print job. */
public class UpdateJobStatusRequestBody extends WritableElement implements RequestBody {

    public UpdateJobStatusRequestBody() {
        super(new HashMap<String, Object>());
    }

    public void setJobStatus(String jobStatus) {
        values.put("jobStatus", jobStatus);
    }

    public String getJobStatus() {
        return getStringValue("jobStatus");
    }

    @Override
    public String toEntityString() {
        return "{\"jobStatus\":\"" + getJobStatus() + "\"}";
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
