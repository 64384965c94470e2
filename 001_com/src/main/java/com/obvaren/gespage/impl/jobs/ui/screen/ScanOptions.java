/*
 * Lets the user switch text recognition on or off and then starts an advanced scan job. The start
 * button stores the choice in the inherited device parameters, then starts and binds the job
 * service. Once the binder arrives, the service's state machine gets a job-start request with the
 * advanced scan attributes and the screen closes. onDestroy then releases the binding.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;
import jp.co.velralio.ssdk.sample.app.scan.service.JobService;
import jp.co.velralio.ssdk.sample.app.scan.service.ScanStateMachine;

/**
 * Advanced scan of the chosen scan profile: text recognition on or off, then the scan with the
 * device parameters' advanced scan settings. Back to the scan profiles when it has started.
 */
public class ScanOptions extends AGespageActivity {

    /**
     * True only while bindService has reported a binding that onDestroy has not yet released;
     * calling unbindService without a binding throws.
     */
    private boolean mBound;

    /**
     * The scan request is sent from here rather than from the click, because the service's state
     * machine can only be reached once the binder arrives.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            JobService jobService = ((JobService.ServiceBinder) service).getService();
            Logs.info(className, "onServiceConnected", "start advanced scan job");
            jobService.getStateMachine().procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START,
                    devParam.buildAdvancedScanAttributes());
            // Closing here leads to onDestroy, which releases the binding; the service stays up
            // because it was also started with startService.
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_options);
        applyLogo();
        final CheckBox ocr = (CheckBox) findViewById(R.id.ocrCheckBox);
        ((Button) findViewById(R.id.startScanButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from starting and binding again before
                // the screen closes.
                v.setEnabled(false);
                if (ocr.isChecked()) {
                    // The OCR choice must be stored before binding, because the attributes are
                    // built later, in onServiceConnected.
                    devParam.enableOCR();
                } else {
                    devParam.disableOCR();
                }
                ((ScanSampleApplication) getApplication()).setWinShowing(true);
                // Starting the service as well as binding it keeps it alive after this screen
                // unbinds.
                startService(new Intent(ScanOptions.this, JobService.class));
                mBound = bindService(new Intent(ScanOptions.this, JobService.class), mConnection, Context.BIND_AUTO_CREATE);
            }
        });
        ((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }
}
