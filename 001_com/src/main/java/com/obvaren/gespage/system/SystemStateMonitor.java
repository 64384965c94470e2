package com.obvaren.gespage.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvaren.gespage.Logs.Logs;

import jp.co.velralio.isdk.sdkservice.common.intent.MyConstants;

/**
 * Follows the device state that the SDK service reports: HDD availability (CTL_HDD_AVAILABILITY,
 * asked for once on start) and power mode (POWER_MODE_RESULT); the network state is read from
 * Android. Values are 1/0 for yes/no and -1 while unknown.
 */
public class SystemStateMonitor {

    private String className = getClass().getSimpleName();

    private final Context mContext;
    private volatile int mHddAvailable = -1;
    private volatile int mPowerMode = MyConstants.POWER_MODE_UNKNOWN;
    /**
     * This is guarded by the lock of start and stop. The values written by onReceive are volatile
     * because getters may run on other threads.
     */
    private boolean mStarted;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyConstants.ACTION_CTL_HDD_AVAILABILITY.equals(intent.getAction())) {
                // A missing extra counts as not available (0), not as unknown.
                mHddAvailable = intent.getBooleanExtra(MyConstants.EXTRA_KEY_HDD_AVAILABLE, false) ? 1 : 0;
            } else if (MyConstants.ACTION_POWER_MODE_RESULT.equals(intent.getAction())) {
                // A result without the extra goes back to unknown.
                mPowerMode = intent.getIntExtra(MyConstants.EXTRA_KEY_POWER_MODE, MyConstants.POWER_MODE_UNKNOWN);
            }
            Logs.debug(className, "onReceive", intent.getAction() + " hdd=" + mHddAvailable + " powerMode=" + mPowerMode);
        }
    };

    public SystemStateMonitor(Context context) {
        // This falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        IntentFilter filter = new IntentFilter(MyConstants.ACTION_CTL_HDD_AVAILABILITY);
        filter.addAction(MyConstants.ACTION_POWER_MODE_RESULT);
        // The receiver is registered before asking, so the answer to the request below cannot
        // arrive unheard.
        mContext.registerReceiver(mReceiver, filter);
        mStarted = true;
        Intent ask = new Intent(MyConstants.ACTION_GET_CTL_HDD_AVAILABILITY);
        ask.putExtra(MyConstants.EXTRA_KEY_PACKAGE_NAME, mContext.getPackageName());
        // Only receivers holding APP_CMD_PERMISSION get this request.
        mContext.sendBroadcast(ask, MyConstants.APP_CMD_PERMISSION);
    }

    public synchronized void stop() {
        if (mStarted) {
            // unregisterReceiver throws if the receiver is not registered, and the flag prevents a
            // second call.
            mContext.unregisterReceiver(mReceiver);
            mStarted = false;
        }
    }

    /** 1 if a network is connected, else 0. */
    public int getNetworkConnected() {
        // The value is read on each call, not cached. A missing manager or no active network gives
        // 0.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    /** 1 if the HDD is available, 0 if not, -1 before the SDK told. */
    public int getHddAvailable() {
        return mHddAvailable;
    }

    /** The last power mode the SDK reported (MyConstants.POWER_MODE_*), -1 before. */
    public int getPowerMode() {
        return mPowerMode;
    }
}
