package com.obvaren.gespage.impl.data.jobs;

import java.util.Map;

/**
 * A print job waiting on the server for the logged-in user (one entry of the joblist answer).
 */
public class Job {

    private final String jobId;
    private final String title;
    private final String price;

    public Job(Map entry) {
        // String.valueOf turns a missing entry into the text "null", so no field is ever null.
        this.jobId = String.valueOf(entry.get("jobid"));
        this.title = String.valueOf(entry.get("title"));
        this.price = String.valueOf(entry.get("price"));
    }

    public String getJobId() {
        return jobId;
    }

    public String toString() {
        return title + " (" + price + ")";
    }
}
