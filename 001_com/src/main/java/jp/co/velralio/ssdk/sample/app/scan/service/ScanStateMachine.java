package jp.co.velralio.ssdk.sample.app.scan.service;

import android.content.Intent;
import android.os.Handler;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;

import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;
import jp.co.velralio.ssdk.sample.function.scan.ScanImage;
import jp.co.velralio.ssdk.sample.function.scan.ScanJob;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttributeSet;

/**
 * Runs one scan job at a time, as the copy state machine runs copies: locks power mode, offline
 * and system reset, scans with the given attributes (the advanced ones when prm is a
 * ScanRequestAttributeSet, the device parameters' defaults otherwise), uploads the scanned file
 * to the server, then unlocks.
 */
public class ScanStateMachine {

    public static final String INTENT_ACTION_LOCK_SYSTEM_RESET = "jp.co.velralio.ssdk.sample.app.scan.LOCK_SYSTEM_RESET";
    public static final String INTENT_ACTION_UNLOCK_SYSTEM_RESET = "jp.co.velralio.ssdk.sample.app.scan.UNLOCK_SYSTEM_RESET";

    public enum ScanEvent {
        REQUEST_JOB_START
    }

    private final String className = getClass().getSimpleName();
    private final ScanSampleApplication mApplication;
    private boolean mRunning;

    /** The handler of the scan screen is not needed: the job reports through the application. */
    public ScanStateMachine(ScanSampleApplication application, Handler handler) {
        mApplication = application;
    }

    public synchronized void procScanEvent(ScanEvent event, Object prm) {
        Logs.info(className, "procScanEvent", "event: " + event + " running: " + mRunning);
        // A start request while a job runs is dropped, not queued; only the log above records it.
        if (event == ScanEvent.REQUEST_JOB_START && !mRunning) {
            // The flag is set under the lock before the thread starts, so a second request
            // arriving meanwhile is dropped.
            mRunning = true;
            // Any other prm, null included, falls back to the device parameters' defaults.
            final ScanRequestAttributeSet attributes = prm instanceof ScanRequestAttributeSet
                    ? (ScanRequestAttributeSet) prm
                    : DataAccessCenter.getInstance().getDevParam().getDefaultScanAttibutes();
            // The job runs on its own thread, so procScanEvent returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runJob(attributes);
                }
            }, "scan-job").start();
        }
    }

    /** The scan screen went away: nothing of it is held here. */
    public void disconnectMainActivity() {
        Logs.info(className, "disconnectMainActivity", "running: " + mRunning);
    }

    private void runJob(ScanRequestAttributeSet attributes) {
        mApplication.setJobStart(true);
        // Each lock is released below only if it was taken, and a null answer counts as not taken.
        boolean powerLocked = Boolean.TRUE.equals(mApplication.lockPowerMode());
        boolean offlineLocked = Boolean.TRUE.equals(mApplication.lockOffline());
        try {
            // Without the offline lock no scan starts, but the power lock taken above is still
            // released in finally.
            if (!offlineLocked) {
                Logs.error(className, "runJob", "cannot start scan job: lockOffline() failed");
                return;
            }
            // This is sent only after the offline lock is held, and finally undoes it only in that
            // case.
            sendToApplication(INTENT_ACTION_LOCK_SYSTEM_RESET);
            DataAccessCenter.getInstance().getAdvScanCenter().setScanRunning(true);
            ScanJob job = new ScanJob();
            if (job.scan(attributes)) {
                // Uploads the scanned file; it clears the running flag when done.
                new ScanImage(job).sendScannedBinaryData();
            } else {
                // A failed scan never reaches the upload, so the running flag is cleared here.
                DataAccessCenter.getInstance().getAdvScanCenter().setScanRunning(false);
            }
        } catch (Exception e) {
            Logs.error(className, "runJob", "scan job failed: " + e);
            // The flag is cleared here too, whichever step threw.
            DataAccessCenter.getInstance().getAdvScanCenter().setScanRunning(false);
        } finally {
            // Locks are released in reverse order: offline and system reset first, power mode
            // last.
            if (offlineLocked) {
                mApplication.unlockOffline();
                sendToApplication(INTENT_ACTION_UNLOCK_SYSTEM_RESET);
            }
            if (powerLocked) {
                mApplication.unlockPowerMode();
            }
            // procScanEvent reads mRunning under this lock, so it is cleared under the same lock.
            // Only after this can a new job start.
            synchronized (this) {
                mRunning = false;
            }
            mApplication.setJobStart(false);
            mApplication.setWinShowing(false);
        }
    }

    private void sendToApplication(String action) {
        Intent intent = new Intent(action);
        // The intent is limited to this package so only the application's own receivers see it.
        intent.setPackage(mApplication.getPackageName());
        mApplication.sendBroadcast(intent);
    }
}
