/*
 * Tracks error levels reported for the copy service and for the current copy job, and decides
 * whether to show, update or hide one "COPIER" alert dialog through the application. Each update
 * method turns incoming attributes into an immutable AlertLevel snapshot and compares it with the
 * stored service and job levels. It then acts on the dialog and stores the new level.
 * refreshAlertState instead rebuilds both stored levels from live attributes. The shared
 * mAlertDialogDisplayed flag gates every update and hide call, and a new dialog is shown from an
 * update only when the app process is in the foreground.
 */
package jp.co.velralio.ssdk.sample.app.copy.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

import jp.co.velralio.ssdk.sample.app.scan.activity.MainActivity;
import jp.co.velralio.ssdk.sample.function.copy.CopyJob;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobOccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReasons;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyOccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyStateReasons;

public class AlertManager {
    private static final String ALERT_DIALOG_APP_TYPE_COPIER = "COPIER";
    /**
     * Fallback class name given to hideAlertDialog when no running task of this package is found.
     */
    private static final String DEFAULT_ACTIVITY_CLASS_NAME = MainActivity.class.getName();
    private CopySampleApplication mApplication;

    /**
     * True while this manager treats the dialog as shown; set here on display and hide, and from
     * outside through setAlertDialogDisplayed.
     */
    private volatile boolean mAlertDialogDisplayed = false;

    /**
     * Both start as NORMAL, so the first error seen takes the display branch rather than the
     * update branch.
     */
    private volatile AlertLevel mLastServiceErrorLevel = AlertLevel.NORMAL;
    private volatile AlertLevel mLastJobErrorLevel = AlertLevel.NORMAL;

    AlertManager(CopySampleApplication application) {
        mApplication = application;
    }

    public boolean isAlertDialogDisplayed() {
        return mAlertDialogDisplayed;
    }

    public void setAlertDialogDisplayed(boolean alertDialogDisplayed) {
        mAlertDialogDisplayed = alertDialogDisplayed;
    }

    /**
     * When the new service level is an error and either stored level was already an error, the
     * dialog is taken to be up and only its text is refreshed. Otherwise a new dialog is shown.
     * When the service error clears, the dialog switches to the job's text if the job is still in
     * error, or is hidden if not. Example: service ERROR then NORMAL, job NORMAL: the first call
     * shows the dialog (if foreground), the second hides it and clears the flag.
     */
    public void updateServiceState(CopyServiceAttributeSet attributes) {
        AlertLevel curErrorLevel = AlertLevel.newInstance(attributes);
        if (curErrorLevel.isErrorOccured()) {
            if (mLastServiceErrorLevel.isErrorOccured() || mLastJobErrorLevel.isErrorOccured()) {
                if (mAlertDialogDisplayed) {
                    mApplication.updateAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                            curErrorLevel.getState(), curErrorLevel.getReason());
                }
            } else {
                // In the background no dialog is shown and the flag stays false. A later error
                // then takes the update branch and shows nothing until the levels return to normal
                // or refreshAlertState runs.
                if (isForegroundApp(mApplication.getPackageName())) {
                    mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                            curErrorLevel.getState(), curErrorLevel.getReason());
                    mAlertDialogDisplayed = true;
                }
            }
        } else {
            if (mLastServiceErrorLevel.isErrorOccured()) {
                if (mLastJobErrorLevel.isErrorOccured()) {
                    if (mAlertDialogDisplayed) {
                        mApplication.updateAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                                mLastJobErrorLevel.getState(), mLastJobErrorLevel.getReason());
                    }
                } else {
                    if (mAlertDialogDisplayed) {
                        // Passes this package's top activity class name to hideAlertDialog, or
                        // MainActivity's name when none is found.
                        String name = getTopActivityClassName(mApplication.getPackageName());
                        if (name == null) {
                            name = DEFAULT_ACTIVITY_CLASS_NAME;
                        }
                        mApplication.hideAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER, name);
                        mAlertDialogDisplayed = false;
                    }
                }
            }
        }
        // Stored only after acting, because every branch above compares against the previous
        // value.
        mLastServiceErrorLevel = curErrorLevel;
    }

    /**
     * Mirrors updateServiceState with the roles swapped: when the job error clears while the
     * service is still in error, the dialog shows the service's state and reason.
     */
    public void updateJobState(CopyJobAttributeSet attributes) {
        AlertLevel curErrorLevel = AlertLevel.newInstance(attributes);
        if (curErrorLevel.isErrorOccured()) {
            if (mLastServiceErrorLevel.isErrorOccured() || mLastJobErrorLevel.isErrorOccured()) {
                if (mAlertDialogDisplayed) {
                    mApplication.updateAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                            curErrorLevel.getState(), curErrorLevel.getReason());
                }
            } else {
                if (isForegroundApp(mApplication.getPackageName())) {
                    mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                            curErrorLevel.getState(), curErrorLevel.getReason());
                    mAlertDialogDisplayed = true;
                }
            }
        } else {
            if (mLastJobErrorLevel.isErrorOccured()) {
                if (mLastServiceErrorLevel.isErrorOccured()) {
                    if (mAlertDialogDisplayed) {
                        mApplication.updateAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                                mLastServiceErrorLevel.getState(), mLastServiceErrorLevel.getReason());
                    }
                } else {
                    if (mAlertDialogDisplayed) {
                        String name = getTopActivityClassName(mApplication.getPackageName());
                        if (name == null) {
                            name = DEFAULT_ACTIVITY_CLASS_NAME;
                        }
                        mApplication.hideAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER, name);
                        mAlertDialogDisplayed = false;
                    }
                }
            }
        }
        mLastJobErrorLevel = curErrorLevel;
    }

    /**
     * Rebuilds both levels from current attributes rather than from earlier updates; a null job
     * counts as NORMAL. It displays without a foreground check, and when neither level is an error
     * it only clears the flag without calling hideAlertDialog.
     */
    public void refreshAlertState(CopyJob job) {
        mLastServiceErrorLevel = AlertLevel.newInstance(mApplication.getCopyService().getAttributes());

        if (job != null) {
            mLastJobErrorLevel = AlertLevel.newInstance(job.getJobAttributes());
        } else {
            mLastJobErrorLevel = AlertLevel.NORMAL;
        }

        // A service error takes precedence over a job error for the dialog text.
        if (mLastServiceErrorLevel.isErrorOccured()) {
            mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                    mLastServiceErrorLevel.getState(), mLastServiceErrorLevel.getReason());
            mAlertDialogDisplayed = true;
        } else {
            if (mLastJobErrorLevel.isErrorOccured()) {
                mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_COPIER,
                        mLastJobErrorLevel.getState(), mLastJobErrorLevel.getReason());
                mAlertDialogDisplayed = true;
            } else {
                mAlertDialogDisplayed = false;
            }
        }
    }

    /**
     * A null state gives an empty string.
     */
    private static String makeAlertStateString(CopyState state) {
        return state != null ? state.toString() : "";
    }

    private static String makeAlertStateString(CopyJobState state) {
        return state != null ? state.toString() : "";
    }

    /**
     * Uses only the first reason in the collection's iteration order; a null or empty reason set
     * gives an empty string.
     */
    private static String makeAlertStateReasonString(CopyStateReasons reasons) {
        String alertStateReason = "";
        if (reasons != null) {
            Object[] array = reasons.getReasons().toArray();
            if (array != null && array.length > 0) {
                alertStateReason = array[0].toString();
            }
        }
        return alertStateReason;
    }

    private static String makeAlertStateReasonString(CopyJobStateReasons reasons) {
        String alertStateReason = "";
        if (reasons != null) {
            Object[] array = reasons.getReasons().toArray();
            if (array != null && array.length > 0) {
                alertStateReason = array[0].toString();
            }
        }
        return alertStateReason;
    }

    /**
     * Only the first process whose name equals the package name is checked: true only when its
     * importance is IMPORTANCE_FOREGROUND. No matching process gives false.
     */
    private boolean isForegroundApp(String packageName) {
        ActivityManager activityManager = (ActivityManager)mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (packageName.equals(appProcess.processName)) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private String getTopActivityClassName(String packageName) {
        ActivityManager activityManager = (ActivityManager)mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 30 running tasks and returns the top activity class of the first task
        // whose top activity is in the package, or null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
            if (packageName.equals(runningTaskInfo.topActivity.getPackageName())) {
                return runningTaskInfo.topActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * Immutable snapshot of an error flag plus display state and reason strings; NORMAL is the
     * shared no-error value returned for null attributes.
     */
    static class AlertLevel {
        @SuppressWarnings("hiding")
        static final AlertLevel NORMAL = new AlertLevel(false, "", "");
        private final boolean errorOccured;
        private final String state;
        private final String reason;

        static AlertLevel newInstance(CopyServiceAttributeSet attributes) {
            if (attributes == null) {
                return NORMAL;
            }

            CopyOccuredErrorLevel level = (CopyOccuredErrorLevel) attributes.get(CopyOccuredErrorLevel.class);
            CopyState state = (CopyState) attributes.get(CopyState.class);
            CopyStateReasons reasons = (CopyStateReasons) attributes.get(CopyStateReasons.class);

            // Only ERROR or FATAL_ERROR count as errors; any other level, or a null one, gives
            // false since equals(null) is false.
            boolean errorOccured = CopyOccuredErrorLevel.ERROR.equals(level)
                    || CopyOccuredErrorLevel.FATAL_ERROR.equals(level);
            String alertState = AlertManager.makeAlertStateString(state);
            String alertReason = AlertManager.makeAlertStateReasonString(reasons);

            return new AlertLevel(errorOccured, alertState, alertReason);
        }

        /**
         * Same mapping for job attributes, using the job-specific level, state and reason types.
         */
        static AlertLevel newInstance(CopyJobAttributeSet attributes) {
            if (attributes == null) {
                return NORMAL;
            }

            CopyJobOccuredErrorLevel level = (CopyJobOccuredErrorLevel) attributes.get(CopyJobOccuredErrorLevel.class);
            CopyJobState state = (CopyJobState) attributes.get(CopyJobState.class);
            CopyJobStateReasons reasons = (CopyJobStateReasons) attributes.get(CopyJobStateReasons.class);

            boolean errorOccured = CopyJobOccuredErrorLevel.ERROR.equals(level)
                    || CopyJobOccuredErrorLevel.FATAL_ERROR.equals(level);
            String alertState = AlertManager.makeAlertStateString(state);
            String alertReason = AlertManager.makeAlertStateReasonString(reasons);

            return new AlertLevel(errorOccured, alertState, alertReason);
        }

        private AlertLevel(boolean errorOccured, String state, String reason) {
            this.errorOccured = errorOccured;
            this.state = state;
            this.reason = reason;
        }

        boolean isErrorOccured() {
            return errorOccured;
        }

        String getState() {
            return this.state;
        }

        String getReason() {
            return this.reason;
        }
    }
}
