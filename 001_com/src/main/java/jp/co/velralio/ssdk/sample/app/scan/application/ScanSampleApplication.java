/*
 * Acts as the scan application's shared state and connection manager, holding the setting holders,
 * the scan service, its attribute listener and UI flags that activities and the listener read and
 * write. onCreate starts the system monitor and calls init, which builds the holders, fetches the
 * scan service and creates a listener bound to this application. registerListener then runs a
 * background task that retries attaching the listener, polls the connection state, checks
 * authentication and reads capabilities. Its result is passed to the registered main activity as
 * boot completed, function limited or boot failed. unregisterListener cancels that task and drops
 * the listener, so init must run again before the next registerListener.
 */
package jp.co.velralio.ssdk.sample.app.scan.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.obvaren.gespage.system.SystemStateMonitor;

import jp.co.velralio.ssdk.sample.app.copy.application.CopySampleApplication;
import jp.co.velralio.ssdk.sample.app.scan.activity.MainActivity;
import jp.co.velralio.ssdk.sample.function.common.impl.AsyncConnectState;
import jp.co.velralio.ssdk.sample.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.ssdk.library.wrapper.common.Utils;

/**
 * This is one of the {@code android.app.Application Application} types.
 * This sample is an application developed for the purpose of providing {@code android.app.Application Application} and {@link Activity Activity} state management, operation inheritance, etc. of the activity.
 *
 */
public class ScanSampleApplication extends CopySampleApplication {

    /**
     * Prepended to the log messages written by the registration task.
     */
    protected static final String PREFIX = "application:ScanSampleAppl:";

    protected DestinationSettingDataHolder mDestinationSettingDataHolder;
    protected ScanSettingDataHolder mScanSettingDataHolder;
    protected StorageSettingDataHolder mStorageSettingDataHolder;
    protected SystemStateMonitor mSystemStateMonitor;
    protected ScanService mScanService;
    protected ScanServiceAttributeListener mScanServiceAttrListener;
    /** Hold MainActivity reference. */
    protected Activity mActivity;
    protected int scannedPages;

    /**
     * A null value means the last attribute event carried no ERROR or FATAL_ERROR level. The
     * listener uses it to choose between showing a new alert dialog and updating the one already
     * shown.
     */
    protected OccuredErrorLevel mLastErrorLevel = null;
    /**
     * Volatile so that a change made on one thread, such as a listener callback or a background
     * task, is seen on other threads.
     */
    protected volatile boolean mAlertDialogDisplayed = false;

    /**
     * Kept so that unregisterListener can cancel a registration that is still retrying.
     */
    protected AsyncTask<Void, Void, Integer> mAtask = null;

    protected Handler mHandler = null;

    protected boolean mIsWinShowing = false;
    protected boolean mIsJobStart = false;

    /**
     * Written by saveCapability and read in onPostExecute to choose between functionLimited and
     * bootCompleted.
     */
    protected volatile boolean mAccessAvailable = true;

    /**
     * Holds the last scanner state text built by the listener; init resets it to empty.
     */
    protected String mCurrentStatus = "";

    /**
     * Plain HashMap with no locking, so a later open under the same key replaces the earlier
     * dialog.
     */
    protected Map<String, AlertDialog> mOpenedDialogs = new HashMap<>();

    /**
     * Check the last error level.
     * @return Error level
     */
    public OccuredErrorLevel getLastErrorLevel() {
        return mLastErrorLevel;
    }
    public void setLastErrorLevel(OccuredErrorLevel aErrLv) {
        this.mLastErrorLevel = aErrLv;
    }

    /**
     * Check if the AlertDialog is displayed.
     * @return true : open / false : close
     */
    public boolean isAlertDialogDisplayed() {
        return mAlertDialogDisplayed;
    }
    public void setAlertDialogDisplayed(boolean aIsDisp) {
        this.mAlertDialogDisplayed = aIsDisp;
    }

    public boolean isJobStart() {
        return mIsJobStart;
    }

    @Override
    public void setJobStart(boolean aIsStart) {
        this.mIsJobStart = aIsStart;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }
    public void setCurrentStatus(String aStatus) {
        mCurrentStatus = aStatus;
    }

    public void openDialog(final String aIP, final AlertDialog aDialog) {
        mOpenedDialogs.put(aIP, aDialog);
    }

    public void closeDialog(final String aIP) {
        mOpenedDialogs.remove(aIP);
    }

    /**
     * Returns a shallow copy, so callers can iterate while dialogs are opened or closed; the
     * dialogs themselves are shared.
     */
    public Map<String, AlertDialog> getAllOpenedDialogs() {
        Map<String, AlertDialog> laOpenedDialogs = new HashMap<>();
        laOpenedDialogs.putAll(mOpenedDialogs);
        return laOpenedDialogs;
    }

    public boolean isWinShowing() {
        return mIsWinShowing;
    }

    @Override
    public void setWinShowing(boolean aIsShow) {
        mIsWinShowing = aIsShow;
    }

    public boolean isAccessAvailable() {
        return mAccessAvailable;
    }

    public void registerMainActivity(Activity aActivity) {
        mActivity = aActivity;
    }

    @Override
    public Activity getMainActivity() {
        return mActivity;
    }

    /**
     * Takes time in seconds and polls every 100 ms; for example, time 30 gives up to 300 polls,
     * about 30 s. It returns early once registerMainActivity has run and returns silently on
     * timeout. Interrupts are ignored and polling goes on.
     */
    public void waitMainActivity(int time) {
        // 100msec間隔でtimeout秒まで待つ
        int count = time * 10;
        while (mActivity == null && count > 0) {
            count--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        Log.i("ScanS", "ScanSampleApplication.onCreate");
        System.setProperty("jp.co.velralio.ssdk.sample.log.TAG", "ScanS");
        setTagName();
        Utils.setTagName();
        super.onCreate();
        mHandler = new Handler();
        // The monitor is started before init and stopped first in onTerminate, before the fields
        // are cleared.
        mSystemStateMonitor = new SystemStateMonitor(this);
        mSystemStateMonitor.start();
        init();
    }

    /**
     * onTerminate
     */
    @Override
    public void onTerminate() {
        Log.i("ScanS", "ScanSampleApplication.onTerminate");
        mSystemStateMonitor.stop();
        super.onTerminate();
        mDestinationSettingDataHolder = null;
        mScanSettingDataHolder = null;
        mStorageSettingDataHolder =null;
        mScanService = null;
        mSystemStateMonitor = null;
    }

    @Override
    public void init() {
        // Each call replaces the holders and the listener with fresh instances, so state from an
        // earlier registration is discarded.
        mDestinationSettingDataHolder = new DestinationSettingDataHolder();
        mScanSettingDataHolder = new ScanSettingDataHolder();
        mStorageSettingDataHolder =new StorageSettingDataHolder();
        mScanService = ScanService.getService();
        mScanServiceAttrListener = new ScanServiceAttributeListenerImpl(this);
        mCurrentStatus = "";
    }

    public ScanService getScanService() {
        return mScanService;
    }

    @Override
    public Handler getCopyHandler() {
        return mHandler;
    }

    public DestinationSettingDataHolder getDestinationSettingDataHolder() {
        return mDestinationSettingDataHolder;
    }
    
    public ScanSettingDataHolder getScanSettingDataHolder() {
        return mScanSettingDataHolder;
    }

    public StorageSettingDataHolder getStorageSettingDataHolder() {
        return mStorageSettingDataHolder;
    }

    public SystemStateMonitor getSystemStateMonitor() {
        return mSystemStateMonitor;
    }

    public int getScannedPages() {
        return scannedPages;
    }
    /**
     * Associate a listener with the scan service.
     */
    public void registerListener(){
        // Returns at once; the connection work runs on the AsyncTask background thread and the
        // outcome is handled on the main thread in onPostExecute.
        mAtask = new AsyncTask<Void, Void, Integer>() {
            // Last results are kept as fields so that onPostExecute can log them and base its
            // decision on them.
            AsyncConnectState addListenerResult = null;
            AsyncConnectState getAsyncConnectStateResult = null;

            @Override
            protected Integer doInBackground(Void... params) {
                // Retries attaching the listener until the task is cancelled; a null result is
                // retried after 100 ms.
                while (!isCancelled()) {
                    addListenerResult = mScanService.addScanServiceAttributeListener(mScanServiceAttrListener);
                    Log.d("ScanS", PREFIX + "register listener");

                    if (addListenerResult == null) {
                        sleep(100);
                        continue;
                    }

                    if (addListenerResult.getState() == AsyncConnectState.STATE.CONNECTED) {
                        if (addListenerResult.getState() != AsyncConnectState.STATE.CONNECTED) {
                            return 0;
                        }
                        // After the listener attaches, polls the service's connection state with
                        // the same retry rules.
                        while (!isCancelled()) {
                            getAsyncConnectStateResult = mScanService.getAsyncConnectState();

                            if (getAsyncConnectStateResult == null) {
                                sleep(100);
                                continue;
                            }

                            if (getAsyncConnectStateResult.getState() == AsyncConnectState.STATE.CONNECTED) {
                                if (addListenerResult.getState() == AsyncConnectState.STATE.CONNECTED &&
                                        getAsyncConnectStateResult.getState() == AsyncConnectState.STATE.CONNECTED) {
                                    MainActivity lMainActivity = (MainActivity) mActivity;
                                    if (lMainActivity != null) {
                                        // 認証状態取得
                                        Boolean lRet = lMainActivity.getAuthenticationState().init();
                                        if (!lRet) {
                                            return -1;
                                        }
                                    }

                                    // 情報取得
                                    saveCapability();

                                    if (isCancelled()) {
                                        return -1;
                                    }
                                }
                                return 0;
                            }

                            // NO_ERROR and TIMEOUT retry at once and BUSY waits 10 s before
                            // retrying. INVALID or any other code returns 0 while the state is not
                            // connected, so onPostExecute reports bootFailed.
                            if (getAsyncConnectStateResult.getErrorCode() == AsyncConnectState.ERROR_CODE.NO_ERROR) {
                                continue;
                            } else if (getAsyncConnectStateResult.getErrorCode() == AsyncConnectState.ERROR_CODE.BUSY) {
                                sleep(10000);
                                continue;
                            } else if (getAsyncConnectStateResult.getErrorCode() == AsyncConnectState.ERROR_CODE.TIMEOUT) {
                                continue;
                            } else if (getAsyncConnectStateResult.getErrorCode() == AsyncConnectState.ERROR_CODE.INVALID) {
                                return 0;
                            } else {
                                return 0;
                            }
                        }

                        // Reached when the task is cancelled inside the inner polling loop.
                        return -1;
                    } else {
                        // Same retry rules as the inner loop, applied to the attach result.
                        if (addListenerResult.getErrorCode() == AsyncConnectState.ERROR_CODE.NO_ERROR) {
                            continue;
                        } else if (addListenerResult.getErrorCode() == AsyncConnectState.ERROR_CODE.BUSY) {
                            sleep(10000);
                            continue;
                        } else if (addListenerResult.getErrorCode() == AsyncConnectState.ERROR_CODE.TIMEOUT) {
                            continue;
                        } else if (addListenerResult.getErrorCode() == AsyncConnectState.ERROR_CODE.INVALID) {
                            return 0;
                        } else {
                            return 0;
                        }
                    }
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {

                if (addListenerResult == null) {
                    Log.d("ScanS", PREFIX + "addScanServiceAttributeListener:null");
                } else {
                    Log.d("ScanS", PREFIX + "addScanServiceAttributeListener:" + addListenerResult.getState() + "," + addListenerResult.getErrorCode());
                }

                if (getAsyncConnectStateResult == null) {
                    Log.d("ScanS", PREFIX + "getAsyncConnectState:null");
                } else {
                    Log.d("ScanS", PREFIX + "getAsyncConnectState:" + getAsyncConnectStateResult.getState() + "," + getAsyncConnectStateResult.getErrorCode());
                }

                // Only 0 continues to the boot decision; -1 or any other value stops after
                // logging.
                int ret = result;
                switch (ret) {
                    case 0:
                        break;
                    case -1:
                    default:
                        return;
                }

                // Both results connected gives functionLimited when the capability read failed,
                // and bootCompleted otherwise. Without a registered activity the listener is
                // detached instead.
                if (addListenerResult.getState() == AsyncConnectState.STATE.CONNECTED &&
                        getAsyncConnectStateResult.getState() == AsyncConnectState.STATE.CONNECTED) {

                    MainActivity lMainActivity = (MainActivity) mActivity;
                    if (lMainActivity != null) {
                        if (!mAccessAvailable) {
                            lMainActivity.functionLimited();
                        } else {
                            lMainActivity.bootCompleted();
                        }
                    } else {
                        unregisterListener();
                    }

                } else {
                    MainActivity lMainActivity = (MainActivity) mActivity;
                    if (lMainActivity != null) {
                        lMainActivity.bootFailed();
                    } else {
                        unregisterListener();
                    }
                }
            }

            // An interrupt is only logged; the enclosing loops then check isCancelled.
            protected void sleep(int time) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    Log.d("ScanS", PREFIX + e.toString());
                }
            }
        };
        mAtask.execute();
    }

    @Override
    public void unregisterListener() {
        // cancel(false) does not interrupt the thread, so the loop stops at its next isCancelled
        // check, which can be up to 10 s later if it is in a BUSY wait.
        if (mAtask != null) {
            mAtask.cancel(false);
            mAtask = null;
        }

        // An IllegalStateException from removal is ignored so that teardown still finishes.
        try {
            mScanService.removeScanServiceAttributeListener(mScanServiceAttrListener);
        } catch (IllegalStateException e) {

        }
        // Cleared here, so registerListener needs a fresh init first.
        mScanServiceAttrListener = null;
    }

    @Override
    public void saveCapability() {
        // Scan settings are read before destination settings; if the scan read throws, the
        // destination settings are not read and access is marked unavailable.
        try {
            getScanSettingDataHolder().init(mScanService);
            getDestinationSettingDataHolder().init(mScanService);
            mAccessAvailable = true;
        } catch (ScanResponseException e) {
            mAccessAvailable = false;
        }

    }

    /**
     * Sets the retry-cancel flag on both setting holders; it does not cancel the registration
     * task.
     */
    public void cancelWebAPIRetry() {
        getScanSettingDataHolder().setRetryCanceled(true);
        getDestinationSettingDataHolder().setRetryCancelled(true);
    }
}
