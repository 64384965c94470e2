/*
 * Handles a setup broadcast carrying a server IP, port and SSL flag. onReceive reads the extras,
 * starts LockHDDAndWriteTask and immediately asks the UI to show the waiting screen. The task's
 * doInBackground sets the device ID and takes power-mode, offline and panel-state locks through
 * the application. It then writes the settings to a temp properties file under /mnt/hdd and
 * renames it to the setup file. onPostExecute releases the locks, sets the setup error flag,
 * configures the client service (with an SSL context when SSL is on), and broadcasts the next
 * screen and the result. The task and receiver share mContext, application, mHandler and
 * mPowerModeLock.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.web.manager.SSLManager;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.system.MachineInformation;
import com.obvaren.gespage.system.PowerModeLock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SetupRequestReceiver extends BroadcastReceiver {
    /**
     * Keeps only the simple class name for log tags, e.g. "a.b.SetupRequestReceiver" becomes
     * "SetupRequestReceiver"; with no dot, lastIndexOf gives -1, so +1 starts at 0 and the whole
     * name is kept.
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);
    private Context mContext;
    private GespageApplication application;
    private PowerModeLock mPowerModeLock;
    private Handler mHandler;

    public SetupRequestReceiver(GespageApplication app, Context ctx){
        // The no-argument Handler binds to the looper of the thread that builds this receiver, so
        // the runnables the background task posts run on that thread, not the worker.
        mHandler = new Handler();
        this.application = app;
        this.mContext = ctx;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // SSL defaults to false when the extra is absent; IP and port may come back null, and the
        // task handles both.
        boolean ssl = extras.getBoolean("GESPAGE_SSL", false);
        String serverIP = extras.getString("GESPAGE_SERVER_IP");
        String serverPort = extras.getString("GESPAGE_SERVER_PORT");
        // The argument order must match the casts in doInBackground: IP, port, then the boolean,
        // which is autoboxed to Boolean.
        new LockHDDAndWriteTask().execute(serverIP, serverPort, ssl);

        // Sent right after the task starts, without waiting for it; onPostExecute later replaces
        // this waiting screen with the initialization screen.
        Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        i.putExtra("SCREEN_KIND", ScreenKind.WAITING);
        Logs.info(this.className, "onReceive", "send ("+i.getAction()+") kind: "+ScreenKind.WAITING.toString());
        mContext.sendBroadcast(i);
    }

    /**
     * Params are Object because the task mixes two Strings and a Boolean; the fields below are set
     * in doInBackground and read back in onPostExecute.
     */
    private class LockHDDAndWriteTask extends AsyncTask<Object, Void, Boolean> {
        private String serverIP, serverPort;
        private boolean isSsl;
        private String className = getClass().getSimpleName();
        ErrorManager errorManager = ErrorManager.getInstance();

        @Override
        protected Boolean doInBackground(Object... params){
            FileOutputStream fos = null;
            boolean succeed = false;

            serverIP = (String) params[0];
            serverPort = (String) params[1];
            isSsl = (Boolean) params[2];

            CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();
            MachineInformation mi = new MachineInformation(GespageApplication.getProductId());
            String serialno = mi.getDeviceDescription().getSerialNumber();
            Logs.debug(className, "doInBackground", "productId: "+GespageApplication.getProductId());
            Logs.debug(className, "doInBackground", "serialNumber: "+serialno);

            // The device ID is set before any lock is attempted, so it is applied even when a
            // later lock fails and the task returns false.
            ccs.setDeviceID(serialno);

            // A failed power-mode lock does not stop setup: a PowerModeLock is started for the
            // application and the task goes on.
            if(!application.lockPowerMode()){
                Logs.info(className, "doInBackground", "lockPowerMode failed. start after lock");
                mPowerModeLock = new PowerModeLock(application);
                mPowerModeLock.start();
            }

            // Offline and panel-state lock failures end the task with false, and onPostExecute
            // then marks the setup as failed.
            if(!application.lockOffline()){
                Logs.info(className, "doInBackground", "lockOffline failed.");
                // The message is read from resources and logged through the handler, on the
                // handler's thread.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        Logs.error(className, "doInBackground", mContext.getResources().getString(R.string.lock_offline_failed));
                    }
                });

                return false;
            }

            if (!application.lockPanelState()) {
                Logs.info(className, "doInBackground", "lockPanelState failed.");
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        Logs.error(className, "doInBackground", mContext.getResources().getString(R.string.lock_panel_state_failed));
                    }
                });
                return false;
            }
            BufferedWriter bw = null;

            // The file sits in a per-package folder, e.g.
            // /mnt/hdd/com.obvaren.gespage/GespageTemp.properties; the folder is created first
            // when it is missing.
            File tmpFile = new File("/mnt/hdd/" + mContext.getPackageName() + "/GespageTemp.properties");
            File tmpDir = tmpFile.getParentFile();

            if (tmpDir != null && !tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            // A leftover temp file from an earlier run is removed so the new one starts empty.
            if (tmpFile.exists()) {
                Logs.info(className, "doInBackground", "delete tmpFile: " + tmpFile.getAbsolutePath());
                tmpFile.delete();
            }
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    Logs.debug(className, "doInBackground", "writing on HDD");
                }
            });

            try{
                tmpFile.createNewFile();
                Logs.info(className, "doInBackground", "create tmp file: " + tmpFile.getPath());
                fos = new FileOutputStream(tmpFile);
                bw = new BufferedWriter(new OutputStreamWriter(fos));
                // A missing IP is only logged; the value is still written, so a null IP produces
                // the line "ip:null".
                if (serverIP == null || serverIP.isEmpty() || serverIP.equals("0") || serverIP.equals(" ")) {
                    Logs.error(className, "doInBackground", "server ip is not set");
                }
                Logs.info(className, "doInBackground", "write ip: " + serverIP + " to " + tmpFile);
                bw.write("ip:" + serverIP);
                bw.newLine();
                Logs.info(className, "doInBackground", "initial server port is : '" + serverPort + "'");
                // The port falls back to 7181 with SSL or 7180 without. The field itself is
                // overwritten, so onPostExecute sees the same port that the file holds.
                if (serverPort == null || serverPort.isEmpty() || serverPort.equals("0") || serverPort.equals(" ")) {
                    Logs.warning(className, "doInBackground", "server port is not set");
                    serverPort = (isSsl) ? "7181" : "7180";
                }
                Logs.info(className, "doInBackground", "write port: " + serverPort + " to " + tmpFile);
                bw.write("port:" + serverPort);
                bw.newLine();
                Logs.info(className, "doInBackground", "write ssl: " + isSsl + " to " + tmpFile);
                // The finished file has three lines, e.g. "ip:<server>", "port:7181", "ssl:true".
                bw.write("ssl:" + (isSsl ? "true" : "false"));
            } catch (FileNotFoundException fnf) {
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
                Logs.error(className, "doInBackground", "FileNotFoundException: "+fnf.getMessage());
                // Returning from a catch still runs the finally block below, so the writer is
                // flushed and closed on failure too.
                return false;
            } catch (IOException ex) {
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
                Logs.error(className, "doInBackground", "IOException: "+ex.getMessage());
                return false;
            } finally {
                if (bw != null) {
                    try {
                        Logs.info(className, "doInBackground", "Flush & Close bw");
                        // Flushing pushes the buffered text into the file before close; an error
                        // here is only logged and does not change the result.
                        bw.flush();
                        bw.close();
                    } catch (IOException e) {
                        Logs.info(className, "doInBackground", "IOException: "+e.getMessage());
                    }
                }
            }

            // The setup file is replaced by deleting any existing copy and renaming the temp file
            // onto it; the rename result becomes the task's result.
            File setupFile = new File("/mnt/hdd/" + mContext.getPackageName() + "/GespageSetupFile.properties");
            if(setupFile.exists()){
                Logs.info(className, "doInBackground", "delete SetupFile: " + setupFile.getPath());
                setupFile.delete();
            }
            succeed = tmpFile.renameTo(setupFile);
            Logs.debug(className, "doInBackground", "rename file result: " + succeed);
            if (fos != null) {
                try {
                    mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                        }
                    });
                    Logs.info(className, "doInBackground", "sync & close");
                    // An IOException from syncing or closing is only logged and does not change
                    // succeed.
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException e) {
                    Logs.info(className, "doInBackground", "IOException: "+e.getMessage());
                }
            }
            return succeed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread and releases all three locks on every path, including after
            // a lock failed in doInBackground.
            application.unlockPowerMode();
            application.unlockOffline();
            application.unlockPanelState();
            if (result == false) {
                // A false result covers lock failures, write errors and a failed rename alike; the
                // client service is left untouched in that case.
                errorManager.setErrorOnSetup(true);
                Logs.error(className, "onPostExecute", mContext.getResources().getString(R.string.save_hdd_failed));
            } else {
                errorManager.setErrorOnSetup(false);
                CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();
                ccs.setIsSsl(isSsl);
                ccs.setServer(serverIP);
                if(isSsl){
                    ccs.setHttp("https://");
                    // The same fallback as in doInBackground, which has already replaced null,
                    // empty, "0" and " ", so the value sent from there normally passes straight
                    // through.
                    if(serverPort == null || serverPort.isEmpty() || serverPort.equals("0")){
                        ccs.setPort("7181");
                    }else{
                        ccs.setPort(serverPort);
                    }
                    // for ssl/tls...
                    try {
                        // SSLManager is the only trust manager; null key managers and a null
                        // random use the platform defaults. The context is kept in SSLManager and
                        // becomes the default socket factory for every later HttpsURLConnection.
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        final SSLManager sm = SSLManager.getInstance();
                        TrustManager[] tm = new TrustManager[1];
                        tm[0] = sm;
                        sslContext.init(null, tm, null);
                        sm.setSslContext(sslContext);

                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    } catch (NoSuchAlgorithmException e) {
                        // On either exception the error is only logged; the service keeps the
                        // https scheme and port set above.
                        Logs.error(className, "onPostExecute", "NoSuchAlgorithmException: "+e.getMessage());
                    } catch (KeyManagementException e) {
                        Logs.error(className, "onPostExecute", "KeyManagementException: "+e.getMessage());
                    }
                }else{
                    ccs.setHttp("http://");
                    if(serverPort == null || serverPort.isEmpty() || serverPort.equals("0")){
                        ccs.setPort("7180");
                    }else{
                        ccs.setPort(serverPort);
                    }
                }
                // Logged at error level so the final port shows up in the error log.
                Logs.error(className, "onPostExecute", "onPostExecute : ccs.getPort()='" + ccs.getPort() + "'");
                // the terminal checks start again with the new server
                ETerminalSystem.getInstance().clean();
            }

            // Sent whatever the result, after the locks are released.
            Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            i.putExtra("SCREEN_KIND", ScreenKind.COCAD_INITIALIZATION);
            Logs.info(className, "onPostExecute", "send (" + i.getAction() + ") kind: " + ScreenKind.COCAD_INITIALIZATION.toString());
            mContext.sendBroadcast(i);
            // The second broadcast reports the task's boolean outcome in the RESULT extra.
            mContext.sendBroadcast(new Intent("com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SETUP_REQUEST_RECEIVER").putExtra("RESULT", result));
        }
    }
}
