/*
 * Reads the server connection settings from a setup file on the HDD and routes the UI to the next
 * screen depending on whether that worked. On a broadcast, onReceive starts a background task and
 * at once broadcasts a request for the waiting screen. The task takes the application's
 * power-mode, offline and panel-state locks, then reads the file line by line into the shared
 * CocadClientService. onPostExecute releases the three locks and broadcasts the next-screen
 * request (SETUP on failure, COCAD_INITIALIZATION on success), then a second broadcast carrying
 * the boolean result.
 */
package com.obvaren.gespage.impl.wrapper.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.manager.SSLManager;
import com.obvaren.gespage.system.MachineInformation;
import com.obvaren.gespage.system.PowerModeLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Broadcast receiver that reads the server configuration from the HDD setup file and then requests the next screen.
 */
public class GetConfigHddReceiver extends BroadcastReceiver {

    /**
     * Both the waiting-screen request and the next-screen request use this action; only the
     * SCREEN_KIND extra tells them apart.
     */
    private static final String ACTION_REQ_SHOW_SCREEN = "com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN";
    private static final String EXTRA_SCREEN_KIND = "SCREEN_KIND";

    private String className;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this receiver
     * must be built on a thread with a Looper, and posted runnables run there.
     */
    private Handler mHandler;

    private GespageApplication application;

    /**
     * Assigned only when lockPowerMode fails in the background task.
     */
    private PowerModeLock mPowerModeLock;
    /**
     * Broadcasts and resource lookups use this construction-time context, not the context passed
     * to onReceive.
     */
    private Context mContext;

    public GetConfigHddReceiver(GespageApplication application, Context context) {

        className = getClass().getSimpleName();
        mHandler = new Handler();

        this.application = application;
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.info(className, "onReceive", "GetConfigHddReceiver received [" + intent.getAction() + "]");

        // runs action
        Logs.info(className, "onReceive", "try to lock hdd and read property file during async task");
        // execute returns immediately, so the waiting-screen request below is sent before the
        // task's result is known.
        new LockHDDAndReadTask().execute();

        // shows waiting screen
        Intent intentWaiting = new Intent(ACTION_REQ_SHOW_SCREEN);
        intentWaiting.putExtra(EXTRA_SCREEN_KIND, ScreenKind.WAITING);
        Logs.info(className, "onReceive", "Call back waitingScreen to display a loading screen : send (" + intentWaiting.getAction() + ") kind: " + ScreenKind.WAITING.toString());
        mContext.sendBroadcast(intentWaiting);

    }

    /**
     * Locks power mode, offline and panel state,
     * reads properties from "/mnt/hdd/[package]/GespageSetupFile.properties",
     * then unlocks access.
     */
    private class LockHDDAndReadTask extends AsyncTask<Void, Void, Boolean> {

        private String className;

        public LockHDDAndReadTask() {
            className = getClass().getSimpleName();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result;

            // Lock power mode, offline and panel state
            if (!application.lockPowerMode()) {

                // Unlike the other two locks, a power-mode lock failure does not stop the task; a
                // PowerModeLock is started and reading continues.
                Logs.warning(className, "doInBackground", "lockPowerMode failed. start after lock");
                mPowerModeLock = new PowerModeLock(application);
                mPowerModeLock.start();
            }
            // An offline or panel-state lock failure returns false before the file is touched, so
            // onPostExecute requests the SETUP screen.
            if (!application.lockOffline()) {

                Logs.warning(className, "doInBackground", "lockOffline failed.");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logs.error(className, "doInBackground", mContext.getResources().getString(R.string.lock_offline_failed));
                    }
                });
                return false;
            }
            if (!application.lockPanelState()) {

                Logs.warning(className, "doInBackground", "lockPanelState failed.");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logs.error(className, "doInBackground", mContext.getResources().getString(R.string.lock_panel_state_failed));
                    }
                });
                return false;
            }

            // For a package named "com.x" this resolves to
            // /mnt/hdd/com.x/GespageSetupFile.properties; a missing file throws
            // FileNotFoundException, an IOException, which ends in the catch below.
            File configurationFile = new File("/mnt/hdd/" + mContext.getPackageName() + "/GespageSetupFile.properties");

            CocadClientService cocadClientService = DataAccessCenter.getInstance().getCocadClientService();
            String serial = new MachineInformation(GespageApplication.getProductId()).getDeviceDescription().getSerialNumber();
            Logs.debug(className, "doInBackground", "productId: " + GespageApplication.getProductId());
            Logs.debug(className, "doInBackground",  "serialNumber: " + serial);

            // The device ID is set before the file is read, so it stays on the service even if
            // reading fails.
            cocadClientService.setDeviceID(serial);
            String line;
            String[] split;
            result = true;
            try {

                BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(configurationFile), "UTF-8"));
                while ((line = buf.readLine()) != null) {

                    Logs.info(className, "doInBackground", "line: " + line);
                    // Matching uses contains, not a prefix, and the checks run in the order ip,
                    // port, ssl, so a line is handled by the first key it contains anywhere.
                    if (line.contains("ip:")) {

                        split = line.split(":");
                        if (split.length == 2) {

                            // The value is stored as written, including any surrounding spaces.
                            cocadClientService.setServer(split[1]);
                            Logs.info(className, "doInBackground", "ip found: " + split[1]);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {

                            Logs.error(className, "doInBackground", "ip not found");
                            throw new IOException("ip not found");
                        }

                    } else if (line.contains("port:")) {

                        split = line.split(":");
                        if (split.length == 2) {

                            cocadClientService.setPort(split[1]);
                            Logs.info(className, "doInBackground", "port found: " + split[1]);

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });
                        } else {

                            // A malformed port line is only logged; reading continues and the
                            // earlier port value is kept.
                            Logs.error(className, "doInBackground", "port not found");
                        }
                    }

                    else if (line.contains("ssl:")) {

                        split = line.split(":");
                        if (split.length == 2) {

                            cocadClientService.setIsSsl(UtilsString.isTrue(split[1]));
                            Logs.info(className, "doInBackground", "ssl found: " + split[1]);

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });

                            // The default port is applied only at the moment the ssl line is read
                            // and only if the port is "0" or "", so a port line placed after the
                            // ssl line overrides it, and a null port gets no default.
                            if (cocadClientService.isIsSsl()) {

                                cocadClientService.setHttp("https://");
                                if (("0".equals(cocadClientService.getPort())) || ("".equals(cocadClientService.getPort()))) {
                                    // 7181 is used for HTTPS and 7180 for plain HTTP.
                                    cocadClientService.setPort("7181");
                                }
                                try {

                                    // The context trusts only SSLManager and becomes the default
                                    // socket factory for every HttpsURLConnection in the process;
                                    // an init failure marks the result false but reading of
                                    // further lines continues.
                                    SSLContext sc = SSLContext.getInstance("SSL");
                                    SSLManager mySSLManager = SSLManager.getInstance();
                                    sc.init(null, new TrustManager[] {mySSLManager}, null);
                                    mySSLManager.setSslContext(sc);
                                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());


                                } catch (NoSuchAlgorithmException e) {
                                    Logs.error(className, "doInBackground", "NoSuchAlgorithmException: " + e.getMessage());
                                    result = false;
                                } catch (KeyManagementException e) {
                                    Logs.error(className, "doInBackground", "KeyManagementException: " + e.getMessage());
                                    result = false;
                                }
                            } else {

                                cocadClientService.setHttp("http://");
                                if (("0".equals(cocadClientService.getPort())) || ("".equals(cocadClientService.getPort()))) {
                                    cocadClientService.setPort("7180");
                                }
                            }
                        } else {

                            Logs.error(className, "doInBackground", "ssl value not found");
                            throw new IOException("ssl value not found");
                        }
                    }
                }

                // Logged whenever the loop ends without an IOException, even if an SSL setup error
                // already set result to false.
                Logs.info(className, "doInBackground", "functionName - SERVER CONFIG DONE SUCCESSFULLY !!  ");
            } catch (IOException e) {

                // Lines after the failing one are skipped, while values already written to the
                // service remain set.
                Logs.error(className, "doInBackground", "IOException: " + e.getMessage());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        Logs.error(className, "doInBackground", "can't read properly the configuration file");
                    }
                });

                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // requests the next screen
            Intent intentNext = new Intent(ACTION_REQ_SHOW_SCREEN);
            // A false result from either an early lock failure or a file error leads to the SETUP
            // screen.
            if(!result) {

                Logs.error(className, "onPostExecute", mContext.getResources().getString(R.string.read_hdd_failed));
                intentNext.putExtra(EXTRA_SCREEN_KIND, ScreenKind.SETUP);

                Logs.info(className, "onPostExecute", "send (" + intentNext.getAction() + ") kind: " + ScreenKind.SETUP.toString());
            } else {

                intentNext.putExtra(EXTRA_SCREEN_KIND, ScreenKind.COCAD_INITIALIZATION);
                Logs.info(className, "onPostExecute", "send (" + intentNext.getAction() + ") kind: " + ScreenKind.COCAD_INITIALIZATION.toString());
            }

            // unlock access
            application.unlockPowerMode();
            application.unlockOffline();
            application.unlockPanelState();

            mContext.sendBroadcast(intentNext);
            // This second broadcast reports the boolean under "RESULT" for listeners of the
            // receiver's own action, separately from the screen request above.
            mContext.sendBroadcast(new Intent("com.obvaren.gespage.impl.wrapper.auth.receiver.GET_CONFIG_HDD_RECEIVER").putExtra("RESULT", result));
        }
    }
}
