/*
 * Application entry point that, on creation, publishes a process-wide context and a product id
 * read from the manifest meta-data, then starts system, authentication, tracking and error
 * handling, registers two command receivers and starts a keep-alive service. The other methods ask
 * the device's SDK service to hold or release power mode, offline state, panel state and logout by
 * broadcasting intents that carry this package's name. Lock requests go through
 * syncExecSendOrderedBroadCast, which blocks on a fresh SystemResultReceiver for the RESULT extra.
 * Unlock requests and the panel wake-up are broadcasts with no reply read, and every broadcast
 * method needs onCreate to have run first.
 */
package com.obvaren.gespage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.Authentication;
import com.obvaren.gespage.impl.auth.tracking.TrackingInitializerImpl;
import com.obvaren.gespage.impl.common.AppKeepAliveService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SetupRequestReceiver;
import com.obvaren.gespage.impl.wrapper.auth.receiver.GetConfigHddReceiver;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.SystemManager;

import jp.co.velralio.ssdk.sample.app.copy.service.CopyStateMachine;
import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;

public class GespageApplication extends ScanSampleApplication {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String className = this.getClass().getSimpleName();
    /**
     * Written once in onCreate and then read statically by getmApplicationContext and by every
     * broadcast method here; it is null until onCreate runs.
     */
    private static Context mApplicationContext;
    private static String mProductId;

    /**
     * Guards the write of mApplicationContext; the notifyAll after that write wakes any thread
     * waiting on this lock so it can check the context again.
     */
    private static final Object contextLock = new Object();

    /**
     * Each lock action below is sent as an ordered broadcast whose RESULT extra is awaited, while
     * its unlock partner is sent as a plain broadcast.
     */
    public static final String ACTION_LOCK_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
    public static final String ACTION_UNLOCK_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";
    public static final String ACTION_LOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT";
    public static final String ACTION_UNLOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT";
    public static final String ACTION_LOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
    public static final String ACTION_UNLOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";
    public static final String ACTION_LOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE";
    public static final String ACTION_UNLOCK_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE";
    /**
     * Sent by wakeUpPanel with PANEL_STATE 0, and no reply is read.
     */
    public static final String ACTION_WAKEUP_PANEL = "jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_STATE_REQUEST";

    /**
     * Used as the receiver permission on every broadcast sent here and as the sender permission on
     * both receivers registered in initListener.
     */
    private static final String APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

    public GespageApplication() {
        super();
    }

    /**
     * Final receiver for one ordered broadcast: onReceive stores the result extras and wakes the
     * thread blocked in getResultExtras(). Each request creates its own instance, so replies from
     * different requests cannot mix.
     */
    public static class SystemResultReceiver extends BroadcastReceiver
    {
        private Bundle resultExtras = null;
        private Object lockObj = new Object();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            synchronized(lockObj) {
                // With true, getResultExtras creates an empty map when none was set, so after
                // delivery resultExtras is not null and the waiting loop below returns.
                resultExtras = getResultExtras(true);
                // Wakes the waiter at once instead of letting it sleep out the rest of its 1000 ms
                // slice.
                lockObj.notifyAll();
            }
        }

        // Waits up to about five seconds for the ordered broadcast result.
        public Bundle getResultExtras() {

            synchronized(lockObj) {
                final int MAX_COUNT = 5;
                // Five waits of at most 1000 ms each. A spurious wake-up or an interrupt also uses
                // one try, and the interrupt is swallowed, so the total can be shorter than five
                // seconds.
                for(int count = 0; count < MAX_COUNT; count++)
                {
                    if (resultExtras != null) {
                        return resultExtras;
                    }
                    try {
                        lockObj.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // Timeout; each lock method treats null as no response and returns false.
                return null;
            }
        }

    }

    @Override
    public void onCreate() {
        Logs.info(className,"onCreate","Creating gespage application");
        // The base application is set up before the context is published or used below.
        super.onCreate();

        synchronized (contextLock) {
            mApplicationContext = getApplicationContext();
            contextLock.notifyAll();
        }

        try {
            // Reads the integer meta-data productId and stores it as text, for example 12 becomes
            // "12"; a missing key gives "0".
            mProductId = String.valueOf(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("productId", 0));
        } catch (PackageManager.NameNotFoundException e) {
            Logs.warning(className, "onCreate", "PackageManager.NameNotFoundException: " + e.toString());
            // An empty string marks a failed package lookup, which differs from the "0" a missing
            // key gives.
            mProductId = "";
        }

        // Must run after the context is stored, because it receives the context through the static
        // getter.
        SystemManager.getInstance().init(getmApplicationContext());

        // initListener registers through mApplicationContext, so this call must stay after the
        // assignment above.
        initListener();
        new Authentication(this).register();
        new TrackingInitializerImpl().register();
        // The copy jobs' state machine, which the error manager cancels when the credit runs out.
        ErrorManager.getInstance().setCopyHandler(new CopyStateMachine(this, getCopyHandler()));

        AppKeepAliveService.start(getApplicationContext());
    }

    /**
     * Null before onCreate runs, and empty if the package lookup failed.
     */
    public static String getProductId() {
        return mProductId;
    }

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Requests a lock on power mode 4 and blocks up to about five seconds. It returns false when
     * no reply comes; otherwise it returns the RESULT extra, which is null if the reply lacks that
     * key.
     */
    @Override
    public Boolean lockPowerMode() {
        Logs.debug(className, "lockPowerMode", "Application broadcast LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF)");

        String packageName = mApplicationContext.getPackageName();
        int powerMode = 4;
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_POWER_MODE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("POWER_MODE", powerMode);
        Logs.debug(className, "lockPowerMode","" +
                "PACKAGE_NAME=" + packageName + ", POWER_MODE=" + powerMode);

        Bundle resultExtras = syncExecSendOrderedBroadCast(intent);

        if(resultExtras == null) {
            Logs.error(className, "lockPowerMode", "LOCK_POWER_MODE request : No response.(timeout)");
            return false;
        }

        Logs.debug(className, "lockPowerMode", "result for LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF) = " + resultExtras.get("RESULT"));
        return (Boolean) resultExtras.get("RESULT");
    }

    /**
     * Sends the same PACKAGE_NAME and POWER_MODE extras as lockPowerMode but does not wait, so
     * true only means the broadcast was handed to the system.
     */
    @Override
    public Boolean unlockPowerMode() {
        Logs.debug(className, "unlockPowerMode", "Application broadcast UNLOCK_POWER_MODE 4 intent (FOR POWER_MODE_ENGINE_OFF)");

        String packageName = mApplicationContext.getPackageName();
        int powerMode = 4;
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_POWER_MODE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("POWER_MODE", powerMode);
        Logs.debug(className, "unlockPowerMode","" +
                "PACKAGE_NAME=" + packageName + ", POWER_MODE=" + powerMode);

        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Asks for PANEL_STATE 0 as a plain broadcast; the true result does not confirm that the panel
     * woke.
     */
    public boolean wakeUpPanel() {
        Logs.info(className, "wakeUpPanel", "Application broadcast REQ_PANEL_STATE_REQUEST 0 intent (FOR Panel display state switch from OFF to ON)");

        String packageName = mApplicationContext.getPackageName();
        int panelState = 0;
        Intent intent = new Intent();
        intent.setAction(ACTION_WAKEUP_PANEL);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", panelState);
        Logs.info(className, "wakeUpPanel","" +
                "PACKAGE_NAME=" + packageName + ", PANEL_STATE= " + panelState);

        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Same blocking pattern as lockPowerMode, with only PACKAGE_NAME sent: false on timeout,
     * otherwise the RESULT extra.
     */
    @Override
    public Boolean lockOffline() {
        Logs.info(className,"lockOffline", "Application broadcast LOCK_OFFLINE intent");

        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_OFFLINE);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "lockOffline","PACKAGE_NAME=" + packageName);

        Bundle resultExtras = syncExecSendOrderedBroadCast(intent);

        if(resultExtras == null) {
            Logs.error(className, "lockOffline", "LOCK_OFFLINE request : No response.(timeout)");
            return false;
        }
        Logs.info(className, "lockOffline","result for LOCK_OFFLINE intent = " + resultExtras.get("RESULT"));
        return (Boolean)resultExtras.get("RESULT");
    }

    /**
     * Releases the offline lock without waiting for a reply, and always returns true.
     */
    @Override
    public Boolean unlockOffline() {
        Logs.debug(className, "unlockOffline", "Application broadcast UNLOCK_OFFLINE intent .  Try to UNLOCK_OFFLINE");

        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_OFFLINE);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.debug(className, "unlockOffline","" +
                "PACKAGE_NAME=" + packageName);

        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Locks panel state 2 through the blocking ordered broadcast; false on timeout, otherwise the
     * RESULT extra.
     */
    @Override
    public Boolean lockPanelState() {
        Logs.info(className, "lockPanelState", "Application broadcast LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");

        String packageName = mApplicationContext.getPackageName();
        int panelState = 2;
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_PANEL_STATE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", panelState);
        Logs.info(className, "lockPanelState", "PACKAGE_NAME=" + packageName);

        Bundle resultExtras = syncExecSendOrderedBroadCast(intent);

        if(resultExtras == null) {
            Logs.error(className, "lockPanelState", "LOCK_PANEL_STATE request : No response.(timeout)");
            return false;
        }
        Logs.info(className, "lockPanelState", "result for LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP) = " + resultExtras.get("RESULT"));
        return (Boolean)resultExtras.get("RESULT");
    }

    /**
     * Mirrors lockPanelState with the same PANEL_STATE 2 but sends a plain broadcast and returns a
     * primitive true.
     */
    @Override
    public boolean unlockPanelState() {
        Logs.info(className, "unlockPanelState", "Application broadcast UNLOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");

        String packageName = mApplicationContext.getPackageName();
        int panelState = 2;
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_PANEL_STATE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", panelState);
        Logs.info(className, "unlockPanelState","" +
                "PACKAGE_NAME=" + packageName);

        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Blocking logout lock that also sends DISPLAY true; false on timeout, otherwise the RESULT
     * extra.
     */
    public Boolean lockLogout() {
        Logs.info(className, "lockLogout", "Application broadcast LOCK_LOGOUT intent");

        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_LOGOUT);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("DISPLAY", true);
        Logs.info(className,"lockLogout", "PACKAGE_NAME=" + packageName);

        Bundle resultExtras = syncExecSendOrderedBroadCast(intent);

        if(resultExtras == null) {
            Logs.error(className, "lockLogout", "LOCK_LOGOUT request : No response.(timeout)");
            return false;
        }
        Logs.info(className, "lockLogout", "result for LOCK_LOGOUT intent = " + resultExtras.get("RESULT"));
        return (Boolean)resultExtras.get("RESULT");
    }

    /**
     * Releases the logout lock as a plain broadcast, without DISPLAY, and returns true without any
     * reply.
     */
    public Boolean unlockLogout() {
        Logs.info(className,"unlockLogout","Application broadcast UNLOCK_LOGOUT intent");

        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_LOGOUT);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className,"unlockLogout", "PACKAGE_NAME=" + packageName);

        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Registers the setup-request and HDD-config command receivers on the application context with
     * a null handler, so their onReceive runs on the main thread; only senders holding
     * APP_CMD_PERMISSION reach them.
     */
    private void initListener() {
        SetupRequestReceiver setupRequestReceiver = new SetupRequestReceiver(this, mApplicationContext);
        IntentFilter setupRequestReceiverFilter = new IntentFilter("com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND");
        mApplicationContext.registerReceiver(setupRequestReceiver, setupRequestReceiverFilter, APP_CMD_PERMISSION, null);

        GetConfigHddReceiver hddConfigReceiver = new GetConfigHddReceiver(this, mApplicationContext);
        IntentFilter hddConfigFilter = new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND");
        mApplicationContext.registerReceiver(hddConfigReceiver, hddConfigFilter, APP_CMD_PERMISSION, null);
    }

    /**
     * Sends the intent as an ordered broadcast and blocks the calling thread until the result
     * arrives or about five seconds pass, returning the final extras or null.
     */
    private Bundle syncExecSendOrderedBroadCast(Intent intent) {

        SystemResultReceiver resultReceiver = new SystemResultReceiver();
        // Passes a null scheduler, so the result receiver runs on the main thread, together with
        // initial code 0, no initial data and an empty extras bundle that receivers along the
        // chain can fill.
        sendOrderedBroadcast(intent, APP_CMD_PERMISSION, resultReceiver, null, 0, null, new Bundle());
        return resultReceiver.getResultExtras();
    }

}
