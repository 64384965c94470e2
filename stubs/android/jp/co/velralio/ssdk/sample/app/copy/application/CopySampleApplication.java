/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.copy.application;

import android.app.Activity;
import android.os.Handler;

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.function.copy.CopyService;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;

/**
 * The application of the SDK's copy sample: it holds the copy service, the alert manager and the
 * copy settings; the scan sample application overrides the activity and listener parts.
 */
public class CopySampleApplication extends SmartSDKApplication {

    private CopyService mCopyService;
    private AlertManager mAlertManager;
    private JobSettingHolder mJobSettingHolder;
    private boolean mJobStart;
    private boolean mWinShowing;

    @Override
    public void onCreate() {
        super.onCreate();
        mCopyService = CopyService.getService();
        mAlertManager = new AlertManager(this);
        mJobSettingHolder = new JobSettingHolder();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mCopyService = null;
        mAlertManager = null;
    }

    public void init() {
    }

    public void setJobStart(boolean start) {
        mJobStart = start;
    }

    public void setWinShowing(boolean showing) {
        mWinShowing = showing;
    }

    public Activity getMainActivity() {
        return null;
    }

    public Handler getCopyHandler() {
        return null;
    }

    public void unregisterListener() {
    }

    public void saveCapability() {
    }

    public AlertManager getAlertManager() {
        return mAlertManager;
    }

    public CopyService getCopyService() {
        return mCopyService;
    }

    public JobSettingHolder getJobSettingHolder() {
        return mJobSettingHolder;
    }

    /** The copy settings chosen on the copy screen; there is no copy screen here, so none is added. */
    public static class JobSettingHolder {

        public void applyToRequestAttributeSet(CopyRequestAttributeSet attributes) {
        }
    }
}
