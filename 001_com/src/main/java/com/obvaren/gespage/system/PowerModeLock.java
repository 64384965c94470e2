/*
 * Waits for a power-mode result broadcast and then locks the power mode through the application.
 * start() registers a receiver for that action behind the SDK event permission, and a received
 * mode from 0 to 3 starts one PowerModeLockThread that calls lockPowerMode() once a second until
 * it succeeds. finish() unregisters the receiver and sets isFinished, which ends the retry loop at
 * its next check, and locked() reports whether a lock was obtained. The flags are volatile because
 * the receiver, the lock thread and the callers read them from different threads.
 */
package com.obvaren.gespage.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;

public class PowerModeLock {
    private static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
    private static final String ACTION_POWER_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
    private static final String EXTRA_KEY_POWER_MODE = "POWER_MODE";
    private GespageApplication mApplication;
    private String className = this.getClass().getSimpleName();

    private volatile boolean isStarted = false;
    private volatile boolean isFinished = false;
    private volatile boolean isLocked = false;
    private PowerModeLockThread mLockThread = null;

    public PowerModeLock(GespageApplication application) {
        mApplication = application;
    }

    public boolean locked() {
        return isLocked;
    }

    public boolean start() {
        if (isStarted) {
            return false;
        }
        Logs.info(className, "start", "start");
        registerReceiver();
        isStarted = true;
        return true;
    }

    /**
     * Returns false if start() was never called, and true on repeated calls without unregistering
     * twice; since isStarted is never reset, a finished instance cannot be started again.
     */
    public boolean finish() {
        if (!isStarted) {
            return false;
        }
        if (isFinished) {
            return true;
        }
        isFinished = true;
        Logs.info(className, "finish", "finish");
        unregisterReceiver();
        mLockThread = null;
        return true;
    }

    private BroadcastReceiver mPowerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_POWER_MODE_RESULT.equals(intent.getAction())) {
                return;
            }
            if (!intent.hasExtra(EXTRA_KEY_POWER_MODE)) {
                return;
            }
            // The -1 default falls outside 0..3, so an extra that can't be read as an int starts
            // nothing, and neither does a mode above 3.
            int mode = intent.getIntExtra(EXTRA_KEY_POWER_MODE, -1);
            Logs.debug(className, "onReceive", "POWER_MODE_RESULT received. mode=" + mode);
            if (0 <= mode && mode <= 3) {
                startLockThread();
            }
        };
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_POWER_MODE_RESULT);
        mApplication.registerReceiver(mPowerModeReceiver, filter, APP_EVENT_PERMISSION, null);
    }

    private void unregisterReceiver() {
        mApplication.unregisterReceiver(mPowerModeReceiver);
    }

    private void startLockThread() {
        // The lock thread retries lockPowerMode() until it succeeds.
        if (isFinished) {
            return;
        }
        // At most one lock thread is made per instance: later broadcasts find it already set, and
        // once finish() clears the field, isFinished still blocks a new one.
        if (mLockThread != null) {
            return;
        }
        mLockThread = new PowerModeLockThread();
        mLockThread.start();
    }

    private class PowerModeLockThread extends Thread {
        @Override
        public void run() {
            Logs.info(className, "run", "PowerModeLockThread start");
            while (!isFinished) {
                if (mApplication.lockPowerMode()) {
                    isLocked = true;
                    Logs.info(className, "run", "Locked");
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logs.info(className, "run", "interrupted");
                    break;
                }
            }
            Logs.info(className, "run", "PowerModeLockThread finish");
        }
    }
}
