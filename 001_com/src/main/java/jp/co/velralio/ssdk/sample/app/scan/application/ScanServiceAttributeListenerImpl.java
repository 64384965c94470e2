package jp.co.velralio.ssdk.sample.app.scan.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;

import java.util.List;

import jp.co.velralio.ssdk.sample.app.scan.JobUtil;
import jp.co.velralio.ssdk.sample.app.scan.activity.MainActivity;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanServiceAttributeListener;

/**
 * Listen to attribute information of scan service.<br>
 * <br>
 * This is the class to receive attribute information of the scan service.
 *
 */
public class ScanServiceAttributeListenerImpl implements ScanServiceAttributeListener {
    private static final String PREFIX = "application:ScanSrvAttrLsn:";

    protected final String CLASS_NAME = getClass().getSimpleName();

    private ScanSampleApplication mApplication;

    private static final String ALERT_DIALOG_APP_TYPE_SCANNER = "SCANNER";

    /**
     * Constructor.
     * @param aApplication Application.
     */
    public ScanServiceAttributeListenerImpl(ScanSampleApplication aApplication) {
        mApplication = aApplication;
    }

    /**
     * Update the attribute of service.<br>
     * <br>
     * ASSUMPTION:<br>
     * The AlertDialog used here is associated with information about the Sample application.<br>
     * This means "When you receive an Job Alert Dialog Change Notice or send an Request for Canceling the Job Alert Dialog from the device side (from the Platform),<br>
     * If the AlertDialog held by the Sample application does not correspond to it, nothing is done with the AlertDialog held by the Sample application. "<br>
     * <br>
     * The definition of "corresponding (or not corresponding)" of AlertDialog is below.<br>
     * SampleApplication itself<br>
     *     Correspondence: When AlertDialog is instructed "by an SampleApplication instance due to an event that occurred at the target device". <br>
     *     Not supported: When AlertDialog is instructed "to an instance other than the SampleApplication for an event that occurred in the target device".<br>
     * <br>
     * <br>
     * NOTE: It is desirable to perform this process in the background.
     *
     * @param aEvent Event
     */
    @Override
    public void attributeUpdate(ScanServiceAttributeEvent aEvent) {

        Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "enter ScanServiceAttributeListenerImpl.attributeUpdate(), event = " + aEvent);

        String strStateVal = "";
        final OccuredErrorLevel errorLevel;

        ScannerState state = (ScannerState) aEvent.getAttributes().get(ScannerState.class);
        ScannerStateReasons reasons = (ScannerStateReasons) aEvent.getAttributes().get(ScannerStateReasons.class);
        // Can be null when the event has no error level. The equals calls below are made on the
        // constants, so a null here counts as "no error".
        errorLevel = (OccuredErrorLevel) aEvent.getAttributes().get(OccuredErrorLevel.class);

        // A switch on a null state throws a NullPointerException, so every event must carry a
        // ScannerState.
        switch (state) {
        case IDLE:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : IDLE");
            strStateVal = mApplication.getString(R.string.txid_scan_t_state_ready);
            break;
        case MAINTENANCE:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : MAINTENANCE");
            strStateVal = mApplication.getString(R.string.txid_scan_t_state_maintenance);
            break;
        case PROCESSING:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : PROCESSING");
            strStateVal = mApplication.getString(R.string.txid_scan_t_state_scanning);
            break;
        case STOPPED:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : STOPPED");
            strStateVal = mApplication.getString(R.string.txid_scan_t_state_stopped);
            break;
        case UNKNOWN:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : UNKNOWN");
            strStateVal = mApplication.getString(R.string.txid_scan_t_state_unknown);
            break;
        default:
            Logs.info(CLASS_NAME, "attributeUpdate", PREFIX + "ScannerState : never reach here ...");
            strStateVal = state + " (undefined)";
        }
        // A state reason, when present, replaces the state text
        if (reasons != null) {
            // Each reason overwrites strStateVal, so when there are several reasons only the last
            // one is shown.
            for (ScannerStateReason reason : reasons.getReasons()) {
                switch (reason) {
                case COVER_OPEN:
                    strStateVal = mApplication.getString(R.string.txid_scan_t_state_reason_cover_open);
                    break;
                case MEDIA_JAM:
                    strStateVal = mApplication.getString(R.string.txid_scan_t_state_reason_media_jam);
                    break;
                case PAUSED:
                    strStateVal = mApplication.getString(R.string.txid_scan_t_state_reason_paused);
                    break;
                case OTHER:
                    strStateVal = mApplication.getString(R.string.txid_scan_t_state_reason_other);
                    break;
                default:
                    strStateVal = reason + " (undefined)";
                }
            }
        }

        String lStrState = strStateVal;

        // The status is stored before the UI task starts; the task reads it back when it runs, so
        // a later event's status wins.
        mApplication.setCurrentStatus(lStrState);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread because it may block for up to about 30 s until
                // MainActivity registers. If none arrives, the update is dropped.
                mApplication.waitMainActivity(30);

                MainActivity lActivity = (MainActivity) mApplication.getMainActivity();
                if (lActivity != null) {
                    lActivity.updateStateText(
                            mApplication.getCurrentStatus());
                }
                return null;
            }
        };
        task.execute();

        if (OccuredErrorLevel.ERROR.equals(errorLevel) || OccuredErrorLevel.FATAL_ERROR.equals(errorLevel)) {
            // Error
            // Update AlertDialog if it is displayed.
            // Display a new AlertDialog if it is being undisplayed.
            Log.d("ScanS", PREFIX + "detect error");
            String stateString = JobUtil.makeAlertStateString(state);
            String reasonsString = JobUtil.makeAlertStateReasonString(reasons);
            // A new dialog is opened only on the first error after a no-error state, and only when
            // this app is in the foreground. Later errors just update a dialog that is already
            // shown.
            if (mApplication.getLastErrorLevel() == null) {
                if (isForegroundApp(mApplication.getPackageName())) {
                    mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_SCANNER, stateString, reasonsString);
                    mApplication.setAlertDialogDisplayed(true);
                }
            } else {
                if (mApplication.isAlertDialogDisplayed()) {
                    mApplication.updateAlertDialog(ALERT_DIALOG_APP_TYPE_SCANNER, stateString, reasonsString);
                }
            }
            // Recorded even when no dialog was shown, so a background app will not pop up a dialog
            // on repeated errors until a no-error event resets this.
            mApplication.setLastErrorLevel(errorLevel);
        } else {
            // No Error
            // Erase all AlertDialog Currently being displayed only if there is no error caused by you.
            Log.d("ScanS", PREFIX + "detect no error");
            if (mApplication.getLastErrorLevel() != null) {
                Log.d("ScanS", PREFIX + "mLastErrorLevel isnot null");
                if (mApplication.isAlertDialogDisplayed()) {
                    Log.d("ScanS", PREFIX + "mAlertDialogDisplayed is true");
                    String packageName = mApplication.getPackageName();
                    String topActivityClassName = getTopActivityClassName(packageName);
                    String className;
                    // Falls back to MainActivity when none of the running tasks has a top activity
                    // from this package.
                    if(topActivityClassName == null){
                        className = MainActivity.class.getName();
                    } else {
                        className = topActivityClassName;
                    }
                    Log.d("ScanS", PREFIX + "send hideAlertDialog");
                    mApplication.hideAlertDialog(ALERT_DIALOG_APP_TYPE_SCANNER, className);
                    mApplication.setAlertDialogDisplayed(false);
                } else {
                    Log.d("ScanS", PREFIX + "mAlertDialogDisplayed is false");
                }
            } else {
                Log.d("ScanS", PREFIX + "mLastErrorLevel is null");
            }
            // Reset on every no-error event, so the next error is treated as new and can open a
            // dialog again.
            mApplication.setLastErrorLevel(null);
        }
    }

    /**
     * Check if the target application is in the foreground.
     * @param packageName Package name
     * @return {@code true}If the target application is in the foreground, {@code false} otherwise.
     */
    private boolean isForegroundApp(String packageName) {
        ActivityManager activityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // Get a list of the processes running in the system
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos){
            // Only the process whose name equals the package name is checked. No matching process,
            // or a process that is not at foreground importance, gives false.
            if(packageName.equals(procInfo.processName)){
                return procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Get the class name of the activity that is in the foreground.
     * @param packageName Package name
     * @return Class name. {@code null}If the application is not in the foreground, {@code null}Returns.
     */
    @SuppressWarnings("deprecation")
    private String getTopActivityClassName(String packageName) {
        ActivityManager activityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // Get a list of activities that are running on the system.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(30);
        for(ActivityManager.RunningTaskInfo taskInfo : taskInfos){
            if(packageName.equals(taskInfo.topActivity.getPackageName())){
                return taskInfo.topActivity.getClassName();
            }
        }
        return null;
    }
}
