/*
 * Android service that owns one ScanStateMachine, built in onCreate from the application object
 * and its copy handler, and exposes it to bound clients through a binder that returns the service
 * itself. Clients reach the machine by binding, calling getService, then getStateMachine.
 * onDestroy calls the superclass only after clearStateMachine has set the machine to null.
 */
package jp.co.velralio.ssdk.sample.app.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;

public class JobService extends Service {
    private static final String PREFIX = "service:JobSrv:";
    private ScanStateMachine mStateMachine = null;
    private IBinder mBinder = null;

    @Override
    public void onCreate() {
        Log.d("ScanS", PREFIX + "onCreate");

        super.onCreate();

        if (mStateMachine == null) {
            Log.d("ScanS", PREFIX + "create mStateMachine");
            ScanSampleApplication scanSampleApp = (ScanSampleApplication) getApplication();
            mStateMachine = new ScanStateMachine(scanSampleApp, scanSampleApp.getCopyHandler());
        } else {
            Log.d("ScanS", PREFIX + "use old mStateMachine");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("ScanS", PREFIX + "onStartCommand: flags = " + flags + " startId = " + startId);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ScanS", PREFIX + "onBind");
        // A single binder is created on first bind and reused for every bind after that.
        if(mBinder == null) {
            mBinder = new ServiceBinder();
        }
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("ScanS", PREFIX + "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        Log.d("ScanS", PREFIX + "onUnbind");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    public void clearStateMachine() {
        mStateMachine = null;
    }

    @Override
    public void onDestroy() {
        // Null here means clearStateMachine has already run.
        if(mStateMachine == null) {
            // service will destroy
            Log.d("ScanS", PREFIX + "onDestroy");
            super.onDestroy();
        }
    }

    public ScanStateMachine getStateMachine() {
        return mStateMachine;
    }

    public class ServiceBinder extends Binder {
        public JobService getService() {
            return JobService.this;
        }
    }
}
