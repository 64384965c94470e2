/*
 * Sends a status request on a repeating timer until it is stopped or the interval is zero.
 * startUpdates runs the first request at once on the calling thread. Each run then posts itself
 * back to a main-thread Handler after the interval, so later requests run on the main thread.
 * stopUpdates drops the pending post. The isRunning flag is only recorded; the runnable never
 * reads it.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.StatusRequestCommand;

/**
 * Periodically sends a status request while the interval is not zero.
 */
public class StatusUpdater {

    private Handler mHandler;
    private Runnable mStatusChecker;
    private int UPDATE_INTERVAL = 180;

    private boolean isRunning;
    private String className;

    public StatusUpdater(final Context context, int updateInterval) {

        // Keeps the part after the last dot, e.g. "a.b.StatusUpdater" gives "StatusUpdater"; with
        // no dot, lastIndexOf gives -1, so the whole name is kept.
        className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

        mHandler = new Handler(Looper.getMainLooper());

        this.UPDATE_INTERVAL = updateInterval;

        mStatusChecker = new Runnable() {

            @Override
            public void run() {

                try {

                    if (UPDATE_INTERVAL != 0) {

                        Logs.info(className, "run", "calling status");

                        new StatusRequestCommand(new StatusRequestCommand.ResultReceiver() {

                            @Override
                            public void onReceiveResult(boolean isStatusOk) {

                                Logs.info(className, "onReceiveResult", "Login request result: " + isStatusOk);
                            }

                        }).execute(context);
                    }

                } finally {

                    // Being in finally, the next run is still scheduled when building or executing
                    // the command throws.
                    if (UPDATE_INTERVAL != 0) {

                        Logs.debug(className, "run", "re-run StatusUpdater");
                        // The interval is in seconds, so 180 becomes a delay of 180000 ms.
                        mHandler.postDelayed(mStatusChecker, UPDATE_INTERVAL * 1000);
                    }
                }
            }
        };
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public synchronized void startUpdates() {

        isRunning = true;
        // Called directly, not posted, so the first request does not wait one interval.
        mStatusChecker.run();
    }

    public synchronized void stopUpdates() {

        isRunning = false;
        // Removes only queued runs, which ends the self-reposting chain.
        mHandler.removeCallbacks(mStatusChecker);
    }
}
