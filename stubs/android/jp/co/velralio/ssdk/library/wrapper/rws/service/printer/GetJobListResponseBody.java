/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.service.printer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** The device's print jobs. */
public class GetJobListResponseBody extends Element implements ResponseBody, Iterable<JobInfo> {

    GetJobListResponseBody(Map<String, Object> values) {
        super(values);
    }

    @Override
    public Iterator<JobInfo> iterator() {
        List<JobInfo> jobs = new ArrayList<>();
        List<Map<String, Object>> array = getArrayValue("jobList");
        if (array != null) {
            for (Map<String, Object> job : array) {
                jobs.add(new JobInfo(job));
            }
        }
        return jobs.iterator();
    }
}
