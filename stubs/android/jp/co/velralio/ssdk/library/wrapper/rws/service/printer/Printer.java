/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.BasicRestContext;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;

/** The device's printer: its job list is held here. */
public class Printer {

    static final List<Map<String, Object>> JOBS = new ArrayList<>();

    public Printer() {
    }

    public Printer(BasicRestContext context) {
    }

    /** Puts a print job into the device's job list. */
    public static void addJob(String jobId, String userName, String jobStatus) {
        Map<String, Object> job = new HashMap<>();
        job.put("jobId", jobId);
        job.put("trackId", jobId);
        job.put("userName", userName);
        job.put("jobStatus", jobStatus);
        synchronized (JOBS) {
            JOBS.add(job);
        }
    }

    public Response<GetJobListResponseBody> getJobList(Request request) throws IOException, InvalidResponseException {
        List<Map<String, Object>> jobs = new ArrayList<>();
        synchronized (JOBS) {
            for (Map<String, Object> job : JOBS) {
                jobs.add(new HashMap<>(job));
            }
        }
        Map<String, Object> values = new HashMap<>();
        values.put("jobList", jobs);
        return new Response<>(new RestResponse(200), new GetJobListResponseBody(values));
    }
}
