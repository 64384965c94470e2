/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.activity;

import android.os.Handler;

import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;

/**
 * The state of the sample scan screen: created → the scan service listener is registered; boot
 * completed → ready; destroyed → the listener is removed.
 */
public class ActivityStateMachine {

    public enum ActivityEvent {
        ACTIVITY_CREATED, ACTIVITY_BOOT_COMPLETED, ACTIVITY_BOOT_FAILED, ACTIVITY_FUNCTION_LIMITED,
        ACTIVITY_DESTROYED, ACTIVITY_ONLINE, ACTIVITY_FUNCTION_ACCESS_FAILED, ACTIVITY_FUNCTION_ACCESS_SUCCESS,
        ACTIVITY_APP_ACCESS_FAILED, ACTIVITY_APP_ACCESS_SUCCESS
    }

    private final ScanSampleApplication mApplication;
    private final StateMachineListener mListener;

    public ActivityStateMachine(ScanSampleApplication application, StateMachineListener listener, Handler handler) {
        mApplication = application;
        mListener = listener;
    }

    public void procEvent(ActivityEvent event) {
        switch (event) {
            case ACTIVITY_CREATED:
                mApplication.init();
                mApplication.registerListener();
                break;
            case ACTIVITY_BOOT_COMPLETED:
                mListener.onReady();
                break;
            case ACTIVITY_DESTROYED:
                mApplication.unregisterListener();
                break;
            default:
                break;
        }
    }
}
