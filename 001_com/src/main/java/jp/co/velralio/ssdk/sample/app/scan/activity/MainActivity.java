/*
 * Drives the scan app's main screen: setting buttons open dialogs that write into the
 * application's shared setting holders, and the screen is redrawn from those holders when each
 * dialog closes. onCreate wires a JobService connection, an ActivityStateMachine, authorization
 * listeners and a broadcast receiver, then either starts the state machine or, when a job is
 * already running, goes straight to bootCompleted. Capability refreshes run saveCapability on a
 * background thread, then normalise settings with updateSettings, redraw buttons and refresh or
 * close open dialogs in that order. While in the foreground it checks the scanner once for an
 * error alert, asks the device to leave energy saving, and applies a system-reset lock only when
 * one was requested.
 */
package jp.co.velralio.ssdk.sample.app.scan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.gespage.R;

import java.util.List;

import jp.co.velralio.isdk.sdkservice.common.intent.MyConstants;
import jp.co.velralio.ssdk.sample.app.scan.JobUtil;
import jp.co.velralio.ssdk.sample.app.copy.application.AuthorizationState;
import jp.co.velralio.ssdk.sample.app.scan.application.DestinationSettingDataHolder;
import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;
import jp.co.velralio.ssdk.sample.app.scan.application.ScanSettingDataHolder;
import jp.co.velralio.ssdk.sample.app.scan.application.StorageSettingDataHolder;
import jp.co.velralio.ssdk.sample.app.scan.service.JobService;
import jp.co.velralio.ssdk.sample.function.common.WebAPIRetry;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.JobMode;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

/**
 * The main Activity
 */
public class MainActivity extends Activity {

    // for jp.co.velralio.isdk.sdkservice.system.OfflineManager
    static final private String INTENT_ACTION_OFFLINE_RESULT = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
    /**
     * Compared with the OFFLINE_MODE extra of the offline-result broadcast; only this value raises
     * ACTIVITY_ONLINE, and any other value is ignored.
     */
    static final private int ONLINE = 0;

    /**
     * Width and height passed to DialogUtil.showDialog for the Other dialog only; every other
     * setting dialog is shown with 600 and 0.
     */
    private final int OTHER_SETTING_DIALOG_WIDTH = 600;
    private final int OTHER_SETTING_DIALOG_HEIGHT = 500;

    /**
     * Prepended to every message this class logs under the "ScanS" tag.
     */
    private final static String PREFIX = "activity:MainAct:";
    /**
     * App type given to displayAlertDialog when the alert task finds a scanner error.
     */
    private static final String ALERT_DIALOG_APP_TYPE_SCANNER = "SCANNER";

    /**
     * Application object that owns the handler, the setting holders, the open-dialog registry and
     * the scan service that this activity reads.
     */
    private ScanSampleApplication mApplication;

    /**
     * Both tasks are restarted on every resume; the alert task is also restarted by the
     * SUB_ACTIVITY_RESUMED broadcast.
     */
    private AlertDialogDisplayTask mAlertDialogDisplayTask = null;
    private ReturnRequestFromEnergySavingTask mReturnRequestFromEnergySavingTask = null;

    /**
     * Set when onCreate finds another MainActivity already on the task; onResume and onDestroy
     * then return early, so this copy never tears down state that the running instance owns.
     */
    private boolean mMultipleRunning = false;
    /**
     * True only between onResume and onPause; it gates both the system-reset lock and whether
     * refreshCapability runs now or is deferred.
     */
    private boolean mIsForeground = false;
    /**
     * Remembers the last LOCK or UNLOCK broadcast, so the lock can be applied again on each resume
     * after onPause released it.
     */
    private boolean mRequestedSystemResetLock = false;

    // button & view. This area is for UI update only.
    private RelativeLayout mButtonStart;
    /**
     * Button fields are looked up once in onCreate; their visibility and enabled state are driven
     * by the selected job mode and by which capability lists are empty.
     */
    private Button mButtonSendStoredFile;
    private Button mButtonStoreFile;
    private Button mButtonJobMode;
    private Button mButtonColor;
    private Button mButtonFileSetting;
    private Button mButtonSide;
    private LinearLayout mButtonOther;
    private Button mButtonDestination;


    // text view
    private TextView mTextJobMode;
    /**
     * Written only from a Runnable posted by updateStateText.
     */
    private TextView mTextState;

    // Setting Data Holder
    private ScanSettingDataHolder mScanSettingDataHolder;
    /**
     * Holders come from the application and are shared with DialogUtil's dialogs, which write the
     * user's choices into them.
     */
    private DestinationSettingDataHolder mDestSettingDataHolder;
    private StorageSettingDataHolder mStorageSettingDataHolder;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Receives lifecycle, boot, authorization and online events; it is created with the
     * application's handler, and its onReady callback may bind JobService.
     */
    private ActivityStateMachine mActStateMachine = null;

    // jobservice [bind & store state]
    private JobService mJobServiceBinder;
    /**
     * Created in onCreate; its callbacks are the only place that set mJobServiceBinder after a
     * bind.
     */
    private ServiceConnection mJobServiceConn;

    // check authentication
    private AuthorizationState mAuthorizationState = null;

    /**
     * mRefreshCapability marks a refresh requested while in the background, which onResume
     * replays; mInitSetting tells updateSettings to reset every selection to its default, and
     * after each refresh finishes it is set back to true.
     */
    private boolean mRefreshCapability = false;
    private boolean mInitSetting = true;

    /**
     * Returns null once onDestroy has run, because the monitor is released there.
     */
    public AuthorizationState getAuthenticationState(){
        return mAuthorizationState;
    }

    /**
     * Binds only when no binder is held; the binder arrives later through onServiceConnected, so
     * mJobServiceBinder is still null when this returns. BIND_AUTO_CREATE creates the service if
     * it is not running.
     */
    private void bindJobService(){
        if(mJobServiceBinder == null) {
            Log.d("ScanS", PREFIX + "reconnecting to JobService");
            bindService(new Intent(this, JobService.class),
                    mJobServiceConn,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Polls up to 300/10 = 30 times with a 100 ms sleep, about 3 seconds at most. It stops early
     * once both the binder and its state machine are non-null, and ignores interrupts.
     * onServiceConnected is delivered on the main thread, so the binder can only appear during the
     * wait when this runs on another thread.
     */
    private void waitJobServiceBinder(){
        int wCount = 300/10;
        while ((mJobServiceBinder == null
                || mJobServiceBinder.getStateMachine() == null) && wCount > 0) {
            wCount--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Clears the binder by hand because onServiceDisconnected is not called for an unbind made by
     * the client itself.
     */
    private void unbindJobService(){
        if(mJobServiceBinder != null){
            Log.d("ScanS", PREFIX + "disconnecting to JobService");
            unbindService(mJobServiceConn);
            mJobServiceBinder = null;
        }
    }

    /**
     * Does nothing unless bound. Otherwise it releases the service's state machine first, while
     * the binder is still usable, then unbinds and stops the service.
     */
    public void stopJobService(){
        if(mJobServiceBinder != null){
            Log.d("ScanS", PREFIX + "release StateMachine");
            mJobServiceBinder.clearStateMachine();
            unbindJobService();
            stopService(new Intent(this, JobService.class));
        }
    }

    /**
     * Posts to the application's handler so it can be called from any thread; a null or empty
     * state shows the "unknown" string instead.
     */
    public void updateStateText(final String state){
        mApplication.getCopyHandler().post(new Runnable(){
            @Override
            public void run(){
                if(state == null || state.length() == 0){
                    mTextState.setText(getString(R.string.txid_scan_t_state_unknown));
                }else{
                    mTextState.setText(state);
                }
            }
        });
    }

    /**
     * Order matters: the duplicate-instance check runs before any shared state is touched, and the
     * buttons exist before disableSettingKey and the state machine events can change them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLogRecoder is a field initializer, so it already exists here; setting it first routes
        // Logger output to android.util.Log for the rest of startup.
        Logger.setRecorder(mLogRecoder);
        Log.d("ScanS", PREFIX + "onCreate");

        setContentView(R.layout.activity_main);

        // numActivities is the activity count of the first task whose top activity is
        // MainActivity. For example, a task holding two MainActivity entries gives 2, so this copy
        // flags itself and finishes.
        int numActivities = getNumActivities(getPackageName(), MainActivity.class.getName());
        if (numActivities > 1) {
            Log.i("ScanS", PREFIX + "Another MainActivity instance is already running.");
            mMultipleRunning = true;
            finish();
            return;
        }

        // The cast relies on the manifest naming ScanSampleApplication as the application class.
        mApplication = (ScanSampleApplication) getApplication();

        // Restoration by the OS and a fresh start differ only in what is logged; the setup below
        // is the same for both.
        if(savedInstanceState != null){
            // This Activity has been recovered by OS.
            Log.d("ScanS", PREFIX + "Activity is recovered by OS");
            Log.d("ScanS", PREFIX + "JobStart: " + mApplication.isJobStart());

        }else{
            // This Activity has been started by user operation.
            Log.d("ScanS", PREFIX + "Activity is started by user");
        }

        // Callbacks keep mJobServiceBinder in step with the connection: set on connect, cleared
        // when the service dies.
        mJobServiceConn = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d("ScanS", PREFIX + "JobService.onServiceConnected");
                mJobServiceBinder = ((JobService.ServiceBinder)service).getService();
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.d("ScanS", PREFIX + "JobService.onServiceDisconnected");
                mJobServiceBinder = null;
            }
        };
        // Lets the application reach this activity through getMainActivity; it is cleared in
        // onDestroy, and the capability task checks it for null.
        mApplication.registerMainActivity(this);

        // onReady binds JobService only when a job has already been started, so an idle screen
        // holds no binding.
        mActStateMachine = new ActivityStateMachine(mApplication,
                                    new StateMachineListener(){
                                        @Override
                                        public void onReady(){
                                            if(mApplication.isJobStart())
                                                bindJobService();
                                        }
                                    }, mApplication.getCopyHandler());

        // authorization state monitor, is started here.
        mAuthorizationState = new AuthorizationState(mApplication);
        // Authorization changes for the "IS_SCANNER_AVAILABLE" function are posted to the
        // application's handler, so the state machine always handles its events on that handler's
        // thread.
        mAuthorizationState.registerFuncAuthorizationChangeListener
                ("IS_SCANNER_AVAILABLE", new AuthorizationState.FuncAuthorizationChangeListener() {
                            @Override
                            public void onFuncAuthorizationChange(final boolean isAvailable) {
                                mApplication.getCopyHandler().post(new Runnable(){
                                    @Override
                                    public void run(){
                                        if (!isAvailable) {
                                            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_FUNCTION_ACCESS_FAILED);
                                        } else {
                                            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_FUNCTION_ACCESS_SUCCESS);
                                        }
                                    }
                                });
                            }
                        }
                );
        // App-level authorization is keyed by this activity's flattened component name; its
        // results are posted to the handler in the same way as the function listener.
        mAuthorizationState.registerAppAuthorizationChangeListener(
                this.getComponentName().flattenToString(), new AuthorizationState.AppAuthorizationChangeListener() {
                            @Override
                            public void onAppAuthorizationChange(final boolean isAvailable) {
                                mApplication.getCopyHandler().post(new Runnable(){
                                    @Override
                                    public void run(){
                                        if (!isAvailable) {
                                            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_APP_ACCESS_FAILED);
                                        } else {
                                            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_APP_ACCESS_SUCCESS);
                                        }
                                    }
                                });
                            }
                        }
                );

        // Cached references; these are the same holder objects that the dialogs and updateSettings
        // modify.
        mScanSettingDataHolder = mApplication.getScanSettingDataHolder();
        mDestSettingDataHolder = mApplication.getDestinationSettingDataHolder();
        mStorageSettingDataHolder = mApplication.getStorageSettingDataHolder();

        mTextState = (TextView)findViewById(R.id.text_state);

        // The LOCK and UNLOCK actions only set or clear the request; the actual lock is still
        // gated by mIsForeground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.velralio.ssdk.sample.app.scan.SUB_ACTIVITY_RESUMED");
        filter.addAction("jp.co.velralio.ssdk.sample.app.scan.LOCK_SYSTEM_RESET");
        filter.addAction("jp.co.velralio.ssdk.sample.app.scan.UNLOCK_SYSTEM_RESET");
        filter.addAction(INTENT_ACTION_OFFLINE_RESULT);
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                String action = intent.getAction();
                if("jp.co.velralio.ssdk.sample.app.scan.SUB_ACTIVITY_RESUMED".equals(action)){
                    // A sub-activity has resumed, so the scanner error check runs again.
                    startAlertDialogDisplayTask();
                }else if("jp.co.velralio.ssdk.sample.app.scan.LOCK_SYSTEM_RESET".equals(action)){
                    // The flag is set before processing so that onResume can lock again later even
                    // if this activity is in the background right now.
                    mRequestedSystemResetLock = true;
                    processSystemResetLock();
                }else if("jp.co.velralio.ssdk.sample.app.scan.UNLOCK_SYSTEM_RESET".equals(action)){
                    // Unlocking is applied at once, whatever the foreground state.
                    mRequestedSystemResetLock = false;
                    processSystemResetUnlock();
                }else if(INTENT_ACTION_OFFLINE_RESULT.equals(action)) {
                    // The extra must be present and an Integer; a missing extra would fail on
                    // getExtras or on unboxing.
                    int result = (Integer) intent.getExtras().get("OFFLINE_MODE");
                    if (result == ONLINE) {
                        mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_ONLINE);
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);

        // The start button stays disabled until isSettingCompleted reports a complete setup for
        // the selected job mode.
        mButtonStart = (RelativeLayout) findViewById(R.id.btn_start);

        // button1: job mode
        mButtonJobMode = (Button) findViewById(R.id.btn_jobmode);
        mTextJobMode = (TextView)findViewById(R.id.txt_jobmode);
        mButtonJobMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setting button follows the same guard: clicks are ignored while the
                // application's window-showing flag is set, the flag is set before the dialog
                // opens, and the dismiss listener clears it.
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // On dismiss the whole job-mode-dependent layout is redrawn, because the mode
                // decides which containers and buttons are visible.
                AlertDialog dialog = DialogUtil.createJobModeDialog(MainActivity.this, mScanSettingDataHolder);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        UpdateScreenOnJobModeChanged();
                        mApplication.closeDialog("JobMode");
                    }
                });

                // openDialog registers the dialog under "JobMode"; updateSettingDialogs and
                // onDestroy look it up by that key, so the keys must match.
                DialogUtil.showDialog(dialog, 600, 0);
                mApplication.openDialog("JobMode", dialog);
            }
        });

        // button2: send stored file
        mButtonSendStoredFile = (Button) findViewById(R.id.btn_send_storedfile);
        mButtonSendStoredFile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
            }
        });

        // button3: store setting
        mButtonStoreFile = (Button) findViewById(R.id.btn_store_setting);
        mButtonStoreFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // On dismiss the folder label shows the folder name, or the folder id when the
                // name is null or empty. Without a folder id the label is blanked and the icon
                // hidden, and the start button is re-evaluated because local storage needs a
                // folder.
                AlertDialog dialog = new DialogUtil.StoreFileSettingDialog(MainActivity.this, mStorageSettingDataHolder);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        final TextView textFolder = (TextView) findViewById(R.id.txt_store_folder);
                        final ImageView imgView = (ImageView)findViewById(R.id.img_store_icon);
                        StorageSettingDataHolder.StorageStoreData storageStoreData = mStorageSettingDataHolder.getStorageStoreData();

                        if ( storageStoreData != null && storageStoreData.getFolderId() != null) {
                            String folderName = storageStoreData.getFolderName();
                            if( folderName == null || "".equals(folderName)){
                                textFolder.setText(storageStoreData.getFolderId());
                            }else{
                                textFolder.setText(folderName);
                            }
                            imgView.setVisibility(View.VISIBLE);
                        } else {
                            textFolder.setText("");
                            imgView.setVisibility(View.INVISIBLE);
                        }

                        mButtonStart.setEnabled(isSettingCompleted());

                        mApplication.closeDialog("StoreFile");
                    }
                });
                DialogUtil.showDialog(dialog, 600, 0);
                mApplication.openDialog("StoreFile", dialog);
            }
        });

        // button4: destination setting
        mButtonDestination = (Button) findViewById(R.id.btn_destination);
        mButtonDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
            }
        });

        // button5: Color button
        mButtonColor = (Button) findViewById(R.id.btn_color);
        mButtonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // Dismissing the dialog redraws only the color label; the enabled state of the
                // buttons is not changed here.
                AlertDialog dialog = DialogUtil.createColorSettingDialog(MainActivity.this, mScanSettingDataHolder);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        Integer colorLabelResID = mScanSettingDataHolder.getSelectedColorLabel();

                        // Update Color Display if selected color exists
                        if (colorLabelResID.intValue() != 0) {
                            String text = mApplication.getString(colorLabelResID);
                            mButtonColor.setText(text);
                        }
                    }
                });

                DialogUtil.showDialog(dialog, 600, 0);
                mApplication.openDialog("Color", dialog);
            }
        });

        // button6: FileSetting button
        mButtonFileSetting = (Button) findViewById(R.id.btn_file);
        mButtonFileSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // Same pattern as the color dialog, using the file-setting label from the holder.
                AlertDialog dialog = DialogUtil.createFileSettingDialog(MainActivity.this, mScanSettingDataHolder);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        Integer fileSettingLabelResID = mScanSettingDataHolder.getSelectedFileSettingLabel();

                        // Update FileSetting Display if selected file setting exists
                        if (fileSettingLabelResID.intValue() != 0) {
                            String text = mApplication.getString(fileSettingLabelResID);
                            mButtonFileSetting.setText(text);
                        }
                    }
                });

                DialogUtil.showDialog(dialog, 600, 0);
                mApplication.openDialog("FileSetting", dialog);
            }
        });

        // button7: Scanning Side button
        mButtonSide = (Button) findViewById(R.id.btn_side);
        mButtonSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // Same pattern as the color dialog, using the scanning-side label from the holder.
                AlertDialog dialog = DialogUtil.createSideSettingDialog(MainActivity.this, mScanSettingDataHolder);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        Integer sideLabelResID = mScanSettingDataHolder.getSelectedSideLabel();

                        // Update Scanning Side Display if selected side exists
                        if (sideLabelResID.intValue() != 0) {
                            String text = mApplication.getString(sideLabelResID);
                            mButtonSide.setText(text);
                        }
                    }
                });

                DialogUtil.showDialog(dialog, 600, 0);
                mApplication.openDialog("Side", dialog);
            }
        });

        // button8: Other setting button
        mButtonOther = (LinearLayout) findViewById(R.id.btn_other);
        mButtonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApplication.isWinShowing()){
                    return;
                }
                mApplication.setWinShowing(true);
                // The Other dialog is the only one shown with explicit width and height constants.
                AlertDialog dialog = DialogUtil.createOtherSettingDialog(MainActivity.this, mScanSettingDataHolder);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mApplication.setWinShowing(false);
                        mApplication.closeDialog("Other");
                    }
                });

                DialogUtil.showDialog(dialog, OTHER_SETTING_DIALOG_WIDTH, OTHER_SETTING_DIALOG_HEIGHT);
                mApplication.openDialog("Other", dialog);
            }
        });

        // Setting keys start disabled; UpdateScreenOnJobModeChanged enables them once a job mode
        // is known.
        disableSettingKey();

        // 1) disable buttons until settings are loaded
        mButtonJobMode.setEnabled(false);
        mButtonDestination.setEnabled(false);
        mButtonStart.setEnabled(false);

        // 2) set application state
        mApplication.setAppState(MainActivity.class.getName(),
                0,
                "",     // sub-activity keyword.
                1);
        // 3) state text update
        updateStateText(mApplication.getCurrentStatus());

        // Without a running job the state machine starts from ACTIVITY_CREATED and the
        // application's listener is registered. With a job already running, the settings held by
        // the application are shown straight away through bootCompleted.
        if(!mApplication.isJobStart()){
            // 4) start the state machine
            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_CREATED);

            // 5) register listener
            mApplication.registerListener();
        }else{
            bootCompleted();
        }
        Log.d("ScanS", PREFIX + "onCreate is over");
    }

    /**
     * Settings are normalised before the buttons are redrawn, so the buttons reflect the corrected
     * selections; the state machine hears about completion last.
     */
    public void bootCompleted(){
        updateSettings();
        updateSettingButtons();

        mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_BOOT_COMPLETED);
    }

    /**
     * Forwards a boot failure to the state machine.
     */
    public void bootFailed(){
        mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_BOOT_FAILED);
    }

    /**
     * Called when capabilities are refreshed without access; the state machine decides how the
     * screen reacts.
     */
    public void functionLimited(){
        mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_FUNCTION_LIMITED);
    }

    /**
     * The duplicate instance does nothing here. mIsForeground is set before processSystemResetLock
     * because that method checks it, and a refresh deferred while in the background is replayed
     * with the stored mInitSetting.
     */
    @Override
    protected void onResume() {
        Log.d("ScanS", PREFIX + " onResume");
        super.onResume();
        if (mMultipleRunning) return;

        mIsForeground = true;
        processSystemResetLock();
        startAlertDialogDisplayTask();
        startReturnRequestFromEnergySavingTask();

        if(mRefreshCapability){
            refreshCapability(mInitSetting);
        }
    }

    /**
     * The lock is released and the alert check stopped whenever the screen leaves the foreground;
     * the energy-saving task is stopped only in onDestroy.
     */
    @Override
    protected void onPause() {
        Log.d("ScanS", PREFIX + " onPause");
        super.onPause();
        mIsForeground = false;
        processSystemResetUnlock();
        stopAlertDialogDisplayTask();
    }

    /**
     * The alert task is cancelled with interruption even for a duplicate instance; everything
     * after the mMultipleRunning check applies only to the instance that owns the shared state.
     */
    @Override
    protected void onDestroy() {
        Log.d("ScanS", PREFIX + "onDestroy");
        super.onDestroy();

        if(mAlertDialogDisplayTask != null){
            mAlertDialogDisplayTask.cancel(true);
            mAlertDialogDisplayTask = null;
        }

        if(mMultipleRunning){
            return;
        }


        // Cancels every dialog recorded through openDialog, so none outlive the activity.
        for(AlertDialog dialog: mApplication.getAllOpenedDialogs().values()){
            dialog.cancel();
        }

        // Deregistering first makes a capability task that is still running cancel itself instead
        // of updating this screen.
        mApplication.registerMainActivity(null);
        mApplication.cancelWebAPIRetry();
        mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_DESTROYED);

        // Notify Destroyed of MainActivity.
        if(mApplication.isJobStart()){
            if(mJobServiceBinder != null){
                mJobServiceBinder.getStateMachine().disconnectMainActivity();
            }
        }else{
            if(!mApplication.isAlertDialogDisplayed()){
                Log.d("ScanS", PREFIX + "unregister listener");
                mApplication.unregisterListener();
                mApplication.init();
            }
        }

        unbindJobService();
        processSystemResetUnlock();

        // release receiver
        unregisterReceiver(mReceiver);

        // close authorization state monitor
        mAuthorizationState.unregisterReceiver();
        // Dropped so that getAuthenticationState returns null after destruction.
        mAuthorizationState = null;

        stopAlertDialogDisplayTask();
        stopReturnRequestFromEnergySavingTask();

        mApplication.setAppState(MainActivity.class.getName(),
                0,
                "",     // sub-activity keyword.
                1);
    }


    /**
     * Called to lock system reset.
     */
    private void processSystemResetLock() {
        // Locks only when both the activity is in the foreground and a LOCK broadcast is the
        // latest request; either condition alone does nothing.
        if (mIsForeground && mRequestedSystemResetLock) {
            mApplication.lockSystemReset();
        }
    }

    /**
     * Called to unlock system reset.
     * This would be called when activity is paused.
     */
    private void processSystemResetUnlock() {
        // Unconditional, so calling it when no lock was taken is left to the application to
        // handle.
        mApplication.unlockSystemReset();
    }

    // this methods get capability and refresh current settings =================================>

    /**
     * update setting
     * default value is determined in data holder.
     *
     */
    private void updateSettings() {
        // Job Mode ===============================
        List<Integer> labels = mScanSettingDataHolder.getJobModeLabelList();
        if (labels.isEmpty()) {
            // has no setting.
            mScanSettingDataHolder.setSelectedJobMode(0);

        } else {
            // mInitSetting is read from the field, not from a parameter, which is why
            // refreshCapability stores the caller's flag before running.
            if( (mInitSetting == true ) || (!labels.contains(mScanSettingDataHolder.getSelectedJobModeLabel()))){
                if (labels.contains(ScanSettingDataHolder.DEFAULT_JOB_MODE)) {
                    mScanSettingDataHolder.setSelectedJobMode(ScanSettingDataHolder.DEFAULT_JOB_MODE);
                } else {
                    mScanSettingDataHolder.setSelectedJobMode(labels.get(0));
                }
            }
        }

        // Destination ===============================
        DestinationSettingItem destination = mDestSettingDataHolder.getDestinationSettingItem();
        // The destination's kind comes from its concrete type: FTP, SMB and NCP manual entries
        // count as folders, manual mail as mail, and address book entries report their own kind.
        AddressbookDestinationSetting.DestinationKind destinationKind = null;
        if(destination != null) {
            if((destination instanceof FtpAddressManualDestinationSetting)
                    || (destination instanceof SmbAddressManualDestinationSetting)
                    || (destination instanceof NcpAddressManualDestinationSetting) ){
                destinationKind = AddressbookDestinationSetting.DestinationKind.FOLDER;
            }else if(destination instanceof MailAddressManualDestinationSetting){
                destinationKind = AddressbookDestinationSetting.DestinationKind.MAIL;
            }else if( destination instanceof AddressbookDestinationSetting){
                destinationKind = ((AddressbookDestinationSetting) destination).getDestinationKind();
            }

            // A destination whose kind has no support left (count 0) is cleared, which later
            // disables the start button for send modes; a destination of unknown kind is kept.
            if(destinationKind == AddressbookDestinationSetting.DestinationKind.MAIL && mDestSettingDataHolder.getSupportedMails() == 0){
                    mDestSettingDataHolder.setDestinationSettingItem(null);

            }else if (destinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER && mDestSettingDataHolder.getSupportedFolders() == 0) {
                    mDestSettingDataHolder.setDestinationSettingItem(null);
            }
        }

        // Color Setting =========================================
        labels = mScanSettingDataHolder.getColorLabelList();
        if (labels.isEmpty()) {
            // has no setting.
            mScanSettingDataHolder.setSelectedColor(0);

        } else {
            if( (mInitSetting == true) || (!labels.contains(mScanSettingDataHolder.getSelectedColorLabel()))){
                if (labels.contains(ScanSettingDataHolder.DEFAULT_SCAN_COLOR)) {
                    mScanSettingDataHolder.setSelectedColor(ScanSettingDataHolder.DEFAULT_SCAN_COLOR);
                } else {
                    mScanSettingDataHolder.setSelectedColor(labels.get(0));
                }
            }
        }

        // File Setting =========================================
        labels = mScanSettingDataHolder.getFileSettingLabelList();
        if (labels.isEmpty()) {
            // has no setting.
            mScanSettingDataHolder.setSelectedFileSetting(0);

        } else {
            if( (mInitSetting == true) || (!labels.contains(mScanSettingDataHolder.getSelectedFileSettingLabel()))){
                if (labels.contains(ScanSettingDataHolder.DEFAULT_FILE_SETTING)) {
                    mScanSettingDataHolder.setSelectedFileSetting(ScanSettingDataHolder.DEFAULT_FILE_SETTING);
                } else {
                    mScanSettingDataHolder.setSelectedFileSetting(labels.get(0));
                }
            }
        }

        // Scanning Side =========================================
        labels = mScanSettingDataHolder.getSideLabelList();
        if (labels.isEmpty()) {
            // has no setting.
            mScanSettingDataHolder.setSelectedSide(0);

        } else {
            if((mInitSetting == true ) || (!labels.contains(mScanSettingDataHolder.getSelectedSideLabel()))){
                if (labels.contains(ScanSettingDataHolder.DEFAULT_ORIGINAL_SIDE)) {
                    mScanSettingDataHolder.setSelectedSide(ScanSettingDataHolder.DEFAULT_ORIGINAL_SIDE);
                } else {
                    mScanSettingDataHolder.setSelectedSide(labels.get(0));
                }
            }
        }

        // Preview =========================================
        labels = mScanSettingDataHolder.getPreviewLabelList();
        if (labels.isEmpty()) {
            // has no setting.
            mScanSettingDataHolder.setSelectedPreview(0);

        } else {
            if((mInitSetting == true ) || (!labels.contains(mScanSettingDataHolder.getSelectedPreviewLabel()))){
                if (labels.contains(ScanSettingDataHolder.DEFAULT_ORIGINAL_PREVIEW)) {
                    mScanSettingDataHolder.setSelectedPreview(ScanSettingDataHolder.DEFAULT_ORIGINAL_PREVIEW);
                } else {
                    mScanSettingDataHolder.setSelectedPreview(labels.get(0));
                }
            }
        }
    }

    /**
     * update job mode and other setting button on MainActivity
     * this set updated setting by updateSettings()
     */
    private void updateSettingButtons() {

        // job mode --------------------------------------------------------------------
        UpdateScreenOnJobModeChanged();

        // Destination ------------------------------------------------
        if (mDestSettingDataHolder.getSupportedMails() == 0 && mDestSettingDataHolder.getSupportedFolders() == 0) {
            mButtonDestination.setEnabled(false);
        }else{
            mButtonDestination.setEnabled(true);
        }

        String destDisplayName = mDestSettingDataHolder.getDestDisplayName();
        // The label is redrawn only when a display name exists; otherwise the old label stays.
        if (destDisplayName != null) {
            updateDestinationLabel(destDisplayName);
        }

        // Stored File ------------------------------------------------
        if (mStorageSettingDataHolder != null && mStorageSettingDataHolder.getStorageSendData() != null
                && mStorageSettingDataHolder.getStorageSendData().getFileName() != null){
            String fileName = mStorageSettingDataHolder.getStorageSendData().getFileName();
            TextView textFile = ((TextView)findViewById(R.id.txt_send_storedfile_title));
            textFile.setText(fileName);
        }

        // button5. Color ------------------------------------------------
        if (mScanSettingDataHolder.getSelectedColorLabel().intValue() != 0) {
            // The label is passed as an int, so setText treats it as a string resource id.
            mButtonColor.setText(mScanSettingDataHolder.getSelectedColorLabel().intValue());
        } else {
            mButtonColor.setText("");
            mButtonColor.setEnabled(false);
        }

        // button6. File Setting ------------------------------------------------
        if (mScanSettingDataHolder.getSelectedFileSettingLabel().intValue() != 0) {
            mButtonFileSetting.setText(mScanSettingDataHolder.getSelectedFileSettingLabel().intValue());
        } else {
            mButtonFileSetting.setText("");
            mButtonFileSetting.setEnabled(false);
        }

        // button7. Scanning Side ------------------------------------------------
        if (mScanSettingDataHolder.getSelectedSideLabel().intValue() != 0) {
            mButtonSide.setText(mScanSettingDataHolder.getSelectedSideLabel().intValue());
        } else {
            mButtonSide.setText("");
            mButtonSide.setEnabled(false);
        }

        // button8. Other ------------------------------------------------
        if (mScanSettingDataHolder.getSelectedPreviewLabel().intValue() == 0) {
            // Other is disabled only when the preview label is 0; a non-zero label leaves it as
            // UpdateScreenOnJobModeChanged set it.
            mButtonOther.setEnabled(false);
        }
    }

    /**
     * Each open dialog is found by its openDialog key. It is dismissed when its capability list is
     * now empty, and otherwise refreshed in place to the new choices.
     */
    private void updateSettingDialogs(){

        // job mode --------------------------------------------------------------------
        AlertDialog jobModeDialog =  mApplication.getAllOpenedDialogs().get("JobMode");
        if (jobModeDialog != null) {
            if(mScanSettingDataHolder.getJobModeLabelList().isEmpty()){
                jobModeDialog.dismiss();
            }else{
                DialogUtil.updateJobModeDialog(this, mScanSettingDataHolder, jobModeDialog);
            }
        }

        // destination dialog --------------------------------------------------------------------
        AlertDialog destTypeDialog = (AlertDialog)mApplication.getAllOpenedDialogs().get("Destination");
        if (destTypeDialog != null) {
            if(mDestSettingDataHolder.getSupportedMails() == 0 &&
                    mDestSettingDataHolder.getSupportedFolders() == 0 ){
                destTypeDialog.dismiss();
            }else{
                DialogUtil.updateDestTypeDialog(mDestSettingDataHolder, destTypeDialog);
            }
        }

        // destination mail input ------------------------------------------------------------------
        AlertDialog destManualInputMailDialog =
                (AlertDialog)mApplication.getAllOpenedDialogs().get("ManualInputMail");
        // Manual input dialogs are never refreshed, only dismissed when their destination type is
        // no longer supported.
        if (destManualInputMailDialog != null && mDestSettingDataHolder.getSupportedMails() == 0) {
                destManualInputMailDialog.dismiss();
        }
        // destination folder input --------------------------------------------------------------------
        AlertDialog destManualInputFolderDialog =
                (AlertDialog)mApplication.getAllOpenedDialogs().get("ManualInputFolder");
        if (destManualInputFolderDialog != null && mDestSettingDataHolder.getSupportedFolders() == 0) {
                destManualInputFolderDialog.dismiss();
        }

        // color--------------------------------------------------------------------
        AlertDialog colorSettingDialog =  mApplication.getAllOpenedDialogs().get("Color");
        if (colorSettingDialog != null) {
            if(mScanSettingDataHolder.getColorLabelList().isEmpty()){
                colorSettingDialog.dismiss();
            }else{
                DialogUtil.updateColorSettingDialog(this, mScanSettingDataHolder, colorSettingDialog);
            }
        }

        // file setting--------------------------------------------------------------------
        AlertDialog fileSettingDialog =  mApplication.getAllOpenedDialogs().get("FileSetting");
        if (fileSettingDialog != null) {
            if(mScanSettingDataHolder.getFileSettingLabelList().isEmpty()){
                fileSettingDialog.dismiss();
            }else{
                DialogUtil.updateFileSettingDialog(this, mScanSettingDataHolder, fileSettingDialog);
            }
        }

        // Side--------------------------------------------------------------------
        AlertDialog sideSettingDialog =  mApplication.getAllOpenedDialogs().get("Side");
        if (sideSettingDialog != null) {
            if(mScanSettingDataHolder.getSideLabelList().isEmpty()){
                sideSettingDialog.dismiss();
            }else{
                DialogUtil.updateSideSettingDialog(this, mScanSettingDataHolder, sideSettingDialog);
            }
        }

        // other--------------------------------------------------------------------
        AlertDialog otherSettingDialog =  mApplication.getAllOpenedDialogs().get("Other");
        if (otherSettingDialog != null) {
            if(mScanSettingDataHolder.getPreviewLabelList().isEmpty()){
                otherSettingDialog.dismiss();
            }else {
                DialogUtil.updateOtherSettingDialog(this, mScanSettingDataHolder, otherSettingDialog);
            }
        }
    }


    /**
     * refresh capability of application
     */
    public void refreshCapability(final boolean initSetting) {
        if(!mRefreshCapability){
            mInitSetting = initSetting;
        }
        if (!mIsForeground) {
            mRefreshCapability = true;
            return;
        }

        // A full reinitialisation restarts the state machine from ACTIVITY_CREATED before
        // capabilities are loaded.
        if(initSetting) {
            // update act-state.
            mActStateMachine.procEvent(ActivityStateMachine.ActivityEvent.ACTIVITY_CREATED);
        }

        AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // saveCapability runs off the main thread. If the activity deregistered meanwhile,
                // cancel(false) makes AsyncTask skip onPostExecute, so a destroyed screen is not
                // updated.
                mApplication.saveCapability();
                if(mApplication.getMainActivity() == null){
                    this.cancel(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                // update Authentication State
                if(!mApplication.isAccessAvailable()) {
                    // disabled.
                    functionLimited();
                } else {
                    // enabled.
                    if(initSetting){
                        bootCompleted();
                    }else {
                        updateSettings();
                        updateSettingButtons();
                        updateSettingDialogs();
                    }
                }
                // Clears the pending flag and restores the default of a full init for the next
                // refresh.
                mRefreshCapability = false;
                mInitSetting = true;
            }
        };

        updateTask.execute();
    }

    // <======================== settings and screen updating

    public void updateDestinationLabel(String displayName) {
        String address = null;
        AddressbookDestinationSetting.DestinationKind destinationKind = null;

        DestinationSettingDataHolder dataHolder = mApplication.getDestinationSettingDataHolder();
        DestinationSettingItem data =  dataHolder.getDestinationSettingItem();

        if (data instanceof FtpAddressManualDestinationSetting) {
            destinationKind = AddressbookDestinationSetting.DestinationKind.FOLDER;
            address = ((FtpAddressManualDestinationSetting) data).getPath();
        } else if (data instanceof SmbAddressManualDestinationSetting) {
            destinationKind = AddressbookDestinationSetting.DestinationKind.FOLDER;
            address = ((SmbAddressManualDestinationSetting) data).getPath();
        } else if (data instanceof NcpAddressManualDestinationSetting) {
            destinationKind = AddressbookDestinationSetting.DestinationKind.FOLDER;
            address = ((NcpAddressManualDestinationSetting) data).getPath();

        } else if (data instanceof MailAddressManualDestinationSetting) {
            destinationKind = AddressbookDestinationSetting.DestinationKind.MAIL;
            address = ((MailAddressManualDestinationSetting) data).getMailAddress();

        } else if (data instanceof AddressbookDestinationSetting) {
            destinationKind = ((AddressbookDestinationSetting) data).getDestinationKind();
            address = "";
        }
        if (displayName != null) {
            address = address + " " + displayName;
        }

        updateDestinationLabel(destinationKind, address);

        // The start button is re-evaluated because the destination may have just been set or
        // cleared.
        mButtonStart.setEnabled(isSettingCompleted());
    }

    /**
     * A job mode with no selection is never complete. Sending a stored file needs a destination
     * and a file id, scan-and-send needs a destination, and local storage needs a folder id; any
     * other mode returns false.
     */
    private boolean isSettingCompleted() {
        JobMode jobMode = mScanSettingDataHolder.getSelectedJobModeValue();
        if( jobMode == null ) {
            return false;
        }

        switch(jobMode) {
            case SEND_STORED_FILE:
                StorageSettingDataHolder.StorageSendData storageSendData = mStorageSettingDataHolder.getStorageSendData();
                if(mDestSettingDataHolder.getDestinationSettingItem() != null
                        && storageSendData != null && storageSendData.getFileId() != null) {
                    return true;
                }
                break;

            case SCAN_AND_SEND:
                if(mDestSettingDataHolder.getDestinationSettingItem() != null) {
                    return true;
                }
                break;

            case SCAN_AND_STORE_LOCAL:
                StorageSettingDataHolder.StorageStoreData storageStoreData = mStorageSettingDataHolder.getStorageStoreData();
                if(storageStoreData != null && storageStoreData.getFolderId() != null){
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A null or unrecognised kind hides both the icon and the text rather than showing a stale
     * label.
     */
    private void updateDestinationLabel(AddressbookDestinationSetting.DestinationKind destinationKind, String address) {
        TextView textView = (TextView) findViewById(R.id.text_dest_title);
        ImageView imageView = (ImageView) findViewById(R.id.img_dest_icon);

        if (destinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
            imageView.setImageResource(R.drawable.icon_folder_small);
            textView.setText(address);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else if (destinationKind == AddressbookDestinationSetting.DestinationKind.MAIL ) {
            imageView.setImageResource(R.drawable.icon_mail_small);
            textView.setText(address);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A job mode label of 0 clears the text and disables the job mode button without touching the
     * other views. Otherwise the mode decides which containers are visible and which setting keys
     * are enabled, and the start button is then re-checked.
     */
    private void UpdateScreenOnJobModeChanged(){
        if (mScanSettingDataHolder.getSelectedJobModeLabel().intValue() == 0) {
            mTextJobMode.setText("");
            // disable all
            mButtonJobMode.setEnabled(false);

        }else {
            mTextJobMode.setText(mScanSettingDataHolder.getSelectedJobModeLabel().intValue());
            mButtonJobMode.setEnabled(true);

            JobMode job = (JobMode)mScanSettingDataHolder.getSelectedJobModeValue();
            LinearLayout mViewSendStoredFile = (LinearLayout) findViewById(R.id.view_send_storedfile);
            RelativeLayout mContainerDestination = (RelativeLayout) findViewById(R.id.container_destination);
            RelativeLayout mContainerStoreSetting = (RelativeLayout) findViewById(R.id.container_store_setting);
            // check job mode and display settings.
            switch (job) {
                case SEND_STORED_FILE:
                    // button
                    mButtonSendStoredFile.setVisibility(View.VISIBLE);
                    mViewSendStoredFile.setVisibility(View.VISIBLE);
                    mContainerDestination.setVisibility(View.VISIBLE);

                    mContainerStoreSetting.setVisibility(View.INVISIBLE);
                    // Sending a stored file disables the scan setting keys but re-enables file
                    // setting right after.
                    disableSettingKey();
                    mButtonFileSetting.setEnabled(true);
                    break;

                case SCAN_AND_SEND:
                    // button
                    mButtonSendStoredFile.setVisibility(View.INVISIBLE);
                    mViewSendStoredFile.setVisibility(View.INVISIBLE);
                    mContainerDestination.setVisibility(View.VISIBLE);

                    mContainerStoreSetting.setVisibility(View.INVISIBLE);
                    enableSettingKey();
                    break;

                case SCAN_AND_STORE_LOCAL:
                    // button
                    mButtonSendStoredFile.setVisibility(View.INVISIBLE);
                    mViewSendStoredFile.setVisibility(View.INVISIBLE);
                    mContainerDestination.setVisibility(View.INVISIBLE);

                    mContainerStoreSetting.setVisibility(View.VISIBLE);
                    enableSettingKey();
                    // Storing locally enables every setting key except file setting.
                    mButtonFileSetting.setEnabled(false);
                    break;
            }

            // set up enable/disable start button
            mButtonStart.setEnabled(isSettingCompleted());
        }
    }

    /**
     * Enables the four scan setting keys together; used by both scan job modes.
     */
    private void enableSettingKey(){
        mButtonColor.setEnabled(true);
        mButtonFileSetting.setEnabled(true);
        mButtonSide.setEnabled(true);
        mButtonOther.setEnabled(true);
    }

    /**
     * Disables the same four keys; used at startup and for sending a stored file.
     */
    private void disableSettingKey(){
        mButtonColor.setEnabled(false);
        mButtonFileSetting.setEnabled(false);
        mButtonSide.setEnabled(false);
        mButtonOther.setEnabled(false);

    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // asynchronous tasks
    //////////////////////////////////////////////////////////////////////////////////////////

    private final Logger.LogRecorder mLogRecoder = new Logger.LogRecorder() {

        public void logging(String level, String tag, String msg) {
            if ("debug".equals(level)) {
                Log.d(tag, msg);
            } else if ("info".equals(level)) {
                Log.i(tag, msg);
            } else if ("warn".equals(level)) {
                Log.w(tag, msg);
            }
        }
    };

    /**
     * The previous task is cancelled without interruption, so a check already in progress can
     * still show its alert; the next check starts as a new task.
     */
    private void startAlertDialogDisplayTask() {
        if (mAlertDialogDisplayTask != null) {
            mAlertDialogDisplayTask.cancel(false);
        }

        mAlertDialogDisplayTask = new AlertDialogDisplayTask();
        mAlertDialogDisplayTask.execute();
    }

    private void stopAlertDialogDisplayTask() {
        if (mAlertDialogDisplayTask != null) {
            mAlertDialogDisplayTask.cancel(false);
            mAlertDialogDisplayTask = null;
        }
    }

    /**
     * Reads the scanner attributes once. On ERROR or FATAL_ERROR it shows an alert built from the
     * scanner state and reasons, then records that an alert is displayed and which level caused
     * it. Cancellation is checked before the query and again just before the alert is shown.
     */
    class AlertDialogDisplayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            WebAPIRetry retry = new WebAPIRetry();
            while (true) {
                if (isCancelled()) {
                    Log.i("ScanS", PREFIX + "AlertDialogDisplayTask is cancelled");
                    break;
                }
                try {
                    ScanServiceAttributeSet attributes = mApplication.getScanService().getAttributesThrowExpection();
                    OccuredErrorLevel errorLevel = (OccuredErrorLevel) attributes.get(OccuredErrorLevel.class);
                    if (OccuredErrorLevel.ERROR.equals(errorLevel) || OccuredErrorLevel.FATAL_ERROR.equals(errorLevel)) {
                        ScannerState state = (ScannerState) attributes.get(ScannerState.class);
                        ScannerStateReasons reasons = (ScannerStateReasons) attributes.get(ScannerStateReasons.class);

                        String stateText = JobUtil.makeAlertStateString(state);
                        String reasonText = JobUtil.makeAlertStateReasonString(reasons);
                        if (isCancelled()) {
                            break;
                        }
                        mApplication.displayAlertDialog(ALERT_DIALOG_APP_TYPE_SCANNER, stateText, reasonText);
                        mApplication.setAlertDialogDisplayed(true);
                        mApplication.setLastErrorLevel(errorLevel);
                    }
                    // A successful read ends the loop whatever the error level; only exceptions
                    // lead to another attempt.
                    break;
                } catch (Exception e) {
                    // WebAPIRetry decides from the exception whether to query again; a false
                    // answer ends the task without an alert.
                    boolean needRetry = retry.isNeedRetry(e);
                    if (!needRetry) break;
                }
            }
            return null;
        }
    }

    /**
     * Unlike the alert task, the previous request is cancelled with interruption.
     */
    private void startReturnRequestFromEnergySavingTask(){
        if(mReturnRequestFromEnergySavingTask != null ){
            mReturnRequestFromEnergySavingTask.cancel(true);
        }

        mReturnRequestFromEnergySavingTask = new ReturnRequestFromEnergySavingTask();
        mReturnRequestFromEnergySavingTask.execute();
    }

    private void stopReturnRequestFromEnergySavingTask(){
        if( mReturnRequestFromEnergySavingTask != null ){
            mReturnRequestFromEnergySavingTask.cancel(true);
            mReturnRequestFromEnergySavingTask = null;
        }
    }

    class ReturnRequestFromEnergySavingTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params){
            boolean returnRequest = false;
            int power_mode = mApplication.getSystemStateMonitor().getPowerMode();
            Log.d("ScanS", "activity:MainAct:" + "getPowerMode=" +power_mode);
            // request a return for power modes 4 and 5, or when the mode is unknown (-1)
            switch(power_mode){
                case MyConstants.POWER_MODE_ENGINE_OFF:
                case MyConstants.POWER_MODE_OFF_MODE:
                case MyConstants.POWER_MODE_UNKNOWN:
                    returnRequest = true;
                    break;
                default:
                    break;
            }
            if(returnRequest){
                // The task's result is whatever controllerStateRequest(0) returns; other power
                // modes return false without making a request.
                return mApplication.controllerStateRequest(0);
            }else{
                return false;
            }
        }

    }

    /**
     * processName is compared with the package name of each task's top activity. It scans up to 30
     * running tasks and returns the activity count of the first task whose top activity is
     * className, or 0 when none matches.
     */
    private int getNumActivities(String processName, String className) {

        int numActivities = 0;
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(30);

        for (ActivityManager.RunningTaskInfo info : list){
            if (processName.equals(info.topActivity.getPackageName())){
                Log.d("ScanS", "activity:MainAct:" +
                        "info.num = " + info.numActivities +
                        " top.classname = " +info.topActivity.getClassName());
                if(className.equals(info.topActivity.getClassName())){
                    numActivities = info.numActivities;
                    break;
                }
            }
        }

        return numActivities;
    }
}
