/*
 * Keeps this service running in two ways. start() schedules a repeating elapsed-time alarm that
 * sends a broadcast to KeepAliveIntentReceiver 1 second from now and every 30 seconds after that,
 * and the receiver starts the service whenever the static needRestart flag is true. The service
 * returns START_STICKY and, when destroyed, starts itself again while the flag is true. stop()
 * cancels the same alarm and clears the flag, so both restart paths end.
 */
package com.obvaren.gespage.impl.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.obvaren.gespage.Logs.Logs;

public final class AppKeepAliveService extends Service {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + ":AppKpAlvS";
    private static final long FIRST_INTERVAL = 1000L;
    private static final long INTERVAL = 30000L;
    /**
     * Static, so KeepAliveIntentReceiver reads the same flag through isNeedRestartService(); in a
     * fresh process it starts as true again until stop() runs.
     */
    private static boolean needRestart = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.info(this.className, "onCreate", "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.info(this.className, "onDestroy", "Service onDestroy");

        // Only stop() sets this false, so a destroy after stop() is final, while any other destroy
        // launches a new instance at once.
        if (needRestart) {
            Intent in = new Intent(getApplicationContext(), AppKeepAliveService.class);
            startService(in);
        }
    }

    /**
     * Schedules a repeating alarm that restarts the service.
     */
    public static void start(final Context context) {
        stop(context);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, KeepAliveIntentReceiver.class), 0);

        long firstTime = SystemClock.elapsedRealtime();
        // Example: with elapsedRealtime at 100000 ms, the first alarm is due at 101000, then at
        // 131000, 161000 and so on, INTERVAL apart.
        firstTime += FIRST_INTERVAL;

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime,
                INTERVAL, pi);

        setNeedRestartService(true);
    }

    public static void stop(final Context context) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, KeepAliveIntentReceiver.class), 0);

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.cancel(pi);

        setNeedRestartService(false);
    }

    private static void setNeedRestartService(boolean p_NeedRestart) {
        needRestart = p_NeedRestart;
    }

    static boolean isNeedRestartService() {
        return needRestart;
    }
}
