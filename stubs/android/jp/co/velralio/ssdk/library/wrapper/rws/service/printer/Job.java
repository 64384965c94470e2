/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.printer;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** One print job of the device, by its id. */
public class Job {

    private final String jobId;

    public Job(String jobId) {
        this.jobId = jobId;
    }

    /** Sets the job's state (e.g. "canceled"): 202, or 404 for a job the device doesn't hold. */
    public Response<ResponseBody> updateJobStatus(Request request) throws IOException, InvalidResponseException {
        String jobStatus = ((UpdateJobStatusRequestBody) request.getBody()).getJobStatus();
        synchronized (Printer.JOBS) {
            for (Map<String, Object> job : Printer.JOBS) {
                if (jobId.equals(job.get("jobId"))) {
                    job.put("jobStatus", jobStatus);
                    return new Response<>(new RestResponse(202), null);
                }
            }
        }
        throw new InvalidResponseException(new RestResponse(404), null);
    }
}
