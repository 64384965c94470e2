/*
 * Registers this receiver for the "cannot reach server" broadcast and asks the ETerminalSystem
 * singleton whether an anomaly exists, starting its check when one does. When the broadcast
 * arrives, the receiver unregisters and schedules prepare again after 15 seconds through the
 * shared scheduled executor. This forms a retry loop: register, receive, unregister, delay,
 * re-register. prepare must have registered this instance before onReceive unregisters it.
 */
package com.obvaren.gespage.impl.web.cocad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.manager.ScheduledExecutorManager;

import java.util.concurrent.TimeUnit;

public class CocadInitializer extends BroadcastReceiver {

    /**
     * Intent filter action received when the server cannot be reached
     */
    public static final String CANNOT_REACH_SERVER = "com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER";

    /**
     * Keeps only the text after the last dot as the log tag, so "a.b.CocadInitializer" becomes
     * "CocadInitializer".
     */
    private String className = this.getClass().getName().substring(
            this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Filled once in the constructor from the singleton, so every retry goes through the same
     * executor manager.
     */
    private ScheduledExecutorManager scheduledExecutorManager = null;

    public CocadInitializer()
    {
        // retrieve instance of scheduledExecutorManager
        this.scheduledExecutorManager = ScheduledExecutorManager.getInstance();
    }

    /**
     * Registers for server errors and checks if eTerminal is set
     * correctly
     */
    public void prepare(Context context) {

        Logs.info(this.className, "prepare", "Try to contact server");

        // register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CANNOT_REACH_SERVER);
        // Each prepare call registers this same instance again; onReceive unregisters it before
        // scheduling the next prepare, so registrations and unregistrations stay paired.
        context.registerReceiver(this, intentFilter);

        // retrieve eTerminalSystem
        ETerminalSystem instance = ETerminalSystem.getInstance();

        // If no anomaly is reported, prepare only logs; it schedules no retry itself.
        if (instance.anomalyDetected())
        {
            Logs.info(this.className, "prepare", "configuration nok : checking eTerminal System");
            Logs.info("CocadInitializer", "prepare", "hasValidCredential=" + instance.isHasValidCredential());
            Logs.info("CocadInitializer", "prepare", "hasValidLicence=" + instance.isHasValidLicence());
            Logs.info("CocadInitializer", "prepare", "mfpAttached=" + instance.isMfpAttached());
            Logs.info("CocadInitializer", "prepare", "registered=" + instance.isRegistered());
            instance.checkeTerminalSystem();
        }
        else
        {
            Logs.info(this.className, "prepare",  "configuration ok");
        }

    }

    /**
     * localTaskRunnable class. this class permits to retry to prepare the configuration (with ETerminalSystem).
     */
    private class LocalTaskRunnable implements Runnable
    {
        /**
         * Holds the context that delivered the broadcast, so the retry registers against that same
         * context.
         */
        private Context context;
        public LocalTaskRunnable(Context context )
        {
            this.context = context;
        }

        @Override
        public void run()
        {
            Logs.info(className, "startSchedulexExecutor",  "call prepare again");
            prepare(context);
        }
    }

    /**
     * Unregisters this receiver and schedules a new attempt to prepare the configuration
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logs.info(this.className, "onReceive", "receiving intent");

        if (context != null)
        {
            Logs.info(this.className , "onReceive","unregister receiver action: " + intent.getAction());
            context.unregisterReceiver(this);
        }

        // Retry in 15 Sec using Scheduled Executor
        LocalTaskRunnable task = new LocalTaskRunnable(context);
        // Each received broadcast schedules one delayed call to prepare.
        this.scheduledExecutorManager.startScheduledExecutor(task, 15, TimeUnit.SECONDS);

    }
}
