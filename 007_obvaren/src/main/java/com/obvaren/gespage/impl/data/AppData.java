package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.impl.data.copies.CopyRecords;

/**
 * The session data the job accounting reads and writes: the copy records, the user's balance and
 * the job state. Each is a view of the values held in DataAccessCenter.
 */
public class AppData {

    /**
     * Built eagerly, and the three views are never replaced. Balance keeps no fields, so it always
     * reads the current GpUser, including after DataAccessCenter.clean().
     */
    private static final AppData instance = new AppData();

    private final CopyRecords copyRecords = new CopyRecords();
    private final Balance balance = new Balance();
    private final JobState jobState = new JobState();

    public static AppData getInstance() {
        return instance;
    }

    public CopyRecords getCopyRecords() {
        return copyRecords;
    }

    public Balance getBalance() {
        return balance;
    }

    public JobState getJobState() {
        return jobState;
    }
}
