/*
 * Drives one copy job through a state machine built from an enum of states. Button clicks, job
 * listener callbacks and background task results all enter through procCopyEvent, which posts each
 * event to mHandler. The posted runnable then runs getNextState, exit and entry in posting order.
 * Entry actions start the background tasks that start, continue, cancel or end the job, and they
 * post the work that shows or closes dialogs. mDialogsStatus records which dialogs should be
 * visible and what they show, so disconnectMainActivity and recoverMainActivity can close and
 * rebuild them when the activity goes away and comes back. The completed, aborted and canceled
 * states release the locks, rebuild the CopyJob and send REBOOT_COMPLETED to return to IDLE.
 */
package jp.co.velralio.ssdk.sample.app.copy.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.ssdk.sample.app.copy.application.AfterPowerModeLock;
import jp.co.velralio.ssdk.sample.app.copy.application.CopySampleApplication;
import jp.co.velralio.ssdk.sample.function.copy.CopyJob;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobPrintingInfo;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobScanningInfo;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReason;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReasons;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobAttributeEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobAttributeListener;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;

/**
 * Holds the current State, the CopyJob with its two listeners, and the three dialogs. State
 * transitions are applied only inside runnables posted to mHandler.
 */
public class CopyStateMachine {
	/**
	 * Used as the log tag in checkCreditThenCopyOrCancel.
	 */
	private final String CLASS_NAME = this.getClass().getSimpleName();
	
	/**
	 * Prepended to every log line written under the "CopyS" tag.
	 */
	private static final String    PREFIX = "service:CopyStMcn:";
	/**
	 * Sent as a package-limited broadcast by StartCopyJobTask once both locks succeed. The unlock
	 * action below is broadcast from actInitJobSetting when the job ends.
	 */
	public static final String INTENT_ACTION_LOCK_SYSTEM_RESET = "jp.co.velralio.ssdk.sample.app.scan.LOCK_SYSTEM_RESET";
	public static final String INTENT_ACTION_UNLOCK_SYSTEM_RESET = "jp.co.velralio.ssdk.sample.app.scan.UNLOCK_SYSTEM_RESET";

	/**
	 * Every transition and every dialog action is posted here. Because the dialogs are created
	 * inside these runnables, Android requires this handler to run on the thread that owns the
	 * main activity's views.
	 */
	private Handler mHandler;
	/**
	 * Live dialog instances. Each close sets its field to null, and the matching show builds a new
	 * one.
	 */
	protected ProgressDialog mCopyDialog;
	protected Dialog mCountDownDialog;
	protected Dialog mJobStoppedDialog;
	/**
	 * Supplies the main activity, which may be null, along with string resources, the job-start
	 * flag and the power-mode and offline locks.
	 */
	private CopySampleApplication mApplication;	
	
	// 現在の状態。
	private State mState = State.IDLE;
	
    // Copy Job。
	private CopyJob mCopyJob;
	
	// Copy Job Listener。
	private CopyJobListener mCopyJobListener;

	// Copy Attribute Listener。
	private CopyJobAttributeListener mCopyJobAttrListener;
	
	// Copy Dialog状態保持用。
	private Map<String, DialogStatus> mDialogsStatus = new HashMap<String, DialogStatus>();
	
	// リクエスト属性。
	private CopyRequestAttributeSet mRequestAttributes;

	/**
	 * ジョブの状態を示す文字列
	 */
	private List<String> mCopyJobStatusReasons = new ArrayList<String>();
	
	/**
	 * Set only when lockPowerMode fails in StartCopyJobTask. actInitJobSetting finishes it and
	 * sets it back to null.
	 */
	private AfterPowerModeLock mAfterPowerModeLock;

	/**
	 * コンストラクタ。
	 * 
	 * @param application
	 * @param handler
	 */
	public CopyStateMachine(CopySampleApplication application, Handler handler) {
		// mState starts at IDLE through its field initializer, so IDLE.entry is not run here.
		// initJobSetting creates the first CopyJob and wires up its listeners.
		mApplication = application;
		mHandler = handler;
		mAfterPowerModeLock = null;
		
		// Jobを初期化。
		initJobSetting();

	}
	
	
	/**
	 * ジョブ開始フラグを設定。
	 */
	private void jobStart() {
		// Raised when IDLE accepts REQUEST_JOB_START. It is lowered again in IDLE.entry each time
		// REBOOT_COMPLETED brings the machine back to IDLE.
		mApplication.setJobStart(true);
	}
	
	private void jobEnd() {
		mApplication.setJobStart(false);
	}
	
	/**
	 * Copyに関するイベントを処理。
	 * 
	 * @param evtp イベント種別
	 */
	public void procCopyEvent(final CopyEvent evtp) {
		// prm is null here, so states that inspect prm take their fallback branch. For example,
		// WAITING_JOB_START then starts a job without an extra request attribute.
		procCopyEvent(evtp, null);
	}
	/**
	 * Copyに関するイベントを処理。
	 * 
	 * @param event イベント種別
	 * @param prm イベント付加情報
	 */
	public void procCopyEvent(final CopyEvent event, final Object prm) {
		// Logged on the caller's thread. The event is applied later on the handler, so the state
		// shown here can differ from the state that finally handles it.
		Log.i("CopyS", PREFIX + ">evtp :" + event + " state:" + mState);

		// Posting serialises the events. Listener callbacks, task results and clicks arriving from
		// any thread are applied one at a time, in arrival order, and each one sees the state left
		// by the previous one.
		mHandler.post(new Runnable() {
			public void run() {
				// A null result means the current state does not accept this event; the base
				// getNextState returns null for every event. The event is then dropped, and
				// neither exit nor entry runs.
				State  nxts  = mState.getNextState(CopyStateMachine.this, event, prm);
				if(nxts != null){
					Log.i("CopyS", PREFIX + "#evtp :" + event + " state:" + mState + " > " + nxts);
					// The old state exits, the field is assigned, and then the new state enters
					// with the same prm. A state that maps an event to itself, such as
					// JOB_PROCESSING on UPDATE_JOB_STATE_PROCESSING, runs exit and entry again,
					// which is how progress reaches the copy dialog.
					mState.exit(CopyStateMachine.this,prm);
					mState = nxts;
					mState.entry(CopyStateMachine.this, prm);
				}
			}
		});
	}

	/**
	 * MainActivityが切断される際に実行。<br>
	 * 表示中のダイアログなどを強制的に閉じる。
	 */
	public void disconnectMainActivity() {
		// Only dialogs whose status says they are shown are cancelled. Their status entries keep
		// isShow true, so recoverMainActivity reopens them later.
		DialogStatus status;

		status = mDialogsStatus.get("CopyDialog");
		// The status check comes first, so a dialog that is showing but already marked closed is
		// left alone.
		if (status != null && status.isShow && mCopyDialog != null && mCopyDialog.isShowing()) {
			Log.d("CopyS", PREFIX + "close mScanningDialog");
			mCopyDialog.cancel();
			mCopyDialog = null;
		}
		
		status = mDialogsStatus.get("CountDownDialog");
		if (status != null && status.isShow && mCountDownDialog != null && mCountDownDialog.isShowing()) {
			Log.d("CopyS", PREFIX + "close mCountDownDialog");
			mCountDownDialog.cancel();
			mCountDownDialog = null;
		}
		
		status = mDialogsStatus.get("JobStoppedDialog");
		if (status != null && status.isShow && mJobStoppedDialog != null && mJobStoppedDialog.isShowing()) {
			Log.d("CopyS", PREFIX + "close mJobStoppedDialog");
			mJobStoppedDialog.cancel();
			mJobStoppedDialog = null;
		}
	}
	
	/**
	 * MainActivityが再生成された際に実行。<br>
	 * 表示が必要なダイアログを再表示する。
	 */
	public void recoverMainActivity() {
		DialogStatus status;

		// Reopens the copy dialog, then replays the last saved content. A String restores the
		// message; any other non-null value is treated as a CopyJobAttributeSet and refreshes the
		// cancel button.
		status = mDialogsStatus.get("CopyDialog");
		if (status != null && status.isShow) {
			// Read before showCopyDialog, because showCopyDialog resets status.data to null.
			Object data = status.data;
			Log.d("CopyS", PREFIX + "reopen CopyDialog");
			showCopyDialog();
			if (data != null) {
				if (data instanceof String) {
					Log.d("CopyS", PREFIX + "update message");
					updateCopyDialogMessage((String) data);
				} else {
					Log.d("CopyS", PREFIX + "update view");
					updateCopyDialogViews((CopyJobAttributeSet) data);
				}
			}
		}
		
		// A new countdown dialog is built, which starts a fresh one-minute timer rather than
		// resuming the old count.
		status = mDialogsStatus.get("CountDownDialog");
		if (status != null &&status.isShow) {
			Log.d("CopyS", PREFIX + "reopen CountDownDialog");
			showCountDownDialog();
		}
		
		status = mDialogsStatus.get("JobStoppedDialog");
		if (status != null &&status.isShow) {
			// Holds the reason text saved by showJobStoppedDialog, so the rebuilt dialog shows the
			// same message.
			Object data = (Object)status.data;
			Log.d("CopyS", PREFIX + "reopen JobStoppedDialog");
			showJobStoppedDialog((String) data);
		}
	}
	
	/**
	 * コピーの状態表示ダイアログを表示。
	 */
	private void showCopyDialog() {
		Log.d("CopyS", PREFIX + "show CopyDialog");
		// The status is updated before the activity check. If no activity is present, only the
		// record changes, and recoverMainActivity shows the dialog later.
		DialogStatus status = mDialogsStatus.get("CopyDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CopyDialog", status);
		}
		status.isShow = true;
		status.data   = null;
		if( mApplication.getMainActivity() == null ){
			return;
		}
		// キャンセルボタン更新。
		if (mCopyDialog == null || !mCopyDialog.isShowing()) {
			mCopyDialog = createCopyProgressDialog();
			mCopyDialog.show();
			Button b;
			// The cancel button starts disabled. updateCopyDialogViews enables it once the job
			// reports PROCESSING or PROCESSING_STOPPED.
			b = mCopyDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
			if (b != null) {
				b.setEnabled(false);
			}
		}		
	}

	/**
	 * コピーの状態表示ダイアログをクローズ。
	 */
	public void closeCopyDialog() {
		Log.d("CopyS", PREFIX + "close CopyDialog");
		// The status is marked hidden even when no activity is present, so a later
		// recoverMainActivity does not reopen a dialog that has already been closed.
		DialogStatus status = mDialogsStatus.get("CopyDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CopyDialog", status);
		}
		status.isShow = false;
		status.data   = null;
		if( mApplication.getMainActivity() == null ){
			return;
		}
		
		if (mCopyDialog != null && mCopyDialog.isShowing()) {
			mCopyDialog.cancel();
			mCopyDialog = null;
		}
	}
	
	/** カウントダウンダイアログを表示。*/
	private void showCountDownDialog() {
		Log.d("CopyS", PREFIX + "show CountDownDialog");
		// Same pattern as showCopyDialog: record first, then build only if an activity exists and
		// no countdown dialog is showing.
		DialogStatus status = mDialogsStatus.get("CountDownDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CountDownDialog", status);
		}
		status.isShow = true;
		status.data   = null;
		if( mApplication.getMainActivity() == null ){
			return;
		}
		if (mCountDownDialog == null || !mCountDownDialog.isShowing())
		{
			mCountDownDialog = createCountDownDialog();
			mCountDownDialog.show();
		}
	}
	
	/**
	 * カウントダウンダイアログをクローズ。
	 */
	private void closeCountDownDialog() {
		Log.d("CopyS", PREFIX + "close CountDownDialog");
		// Marking the dialog hidden before the activity check keeps recoverMainActivity from
		// restoring a countdown the state machine has moved past.
		DialogStatus status = mDialogsStatus.get("CountDownDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CountDownDialog", status);
		}
		status.isShow = false;
		status.data   = null;
		
		if( mApplication.getMainActivity() == null ){
			return;
		}
		if (mCountDownDialog != null && mCountDownDialog.isShowing()) {
			mCountDownDialog.cancel();
			mCountDownDialog = null;
		}
	}
	
	/**
	 * Job Stopped ダイアログを表示。
	 */
	private void showJobStoppedDialog(String msg) {
		Log.d("CopyS", PREFIX + "show JobStoppedDialog reason");
		DialogStatus status = mDialogsStatus.get("JobStoppedDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("JobStoppedDialog", status);
		}
		status.isShow = true;
		// The message is stored so that recoverMainActivity can rebuild the dialog with the same
		// text.
		status.data   = msg;
		
		if( mApplication.getMainActivity() == null ){
			return;
		}
		if (mJobStoppedDialog == null || !mJobStoppedDialog.isShowing())
		{
			mJobStoppedDialog = createJobStoppedDialog(msg);
			mJobStoppedDialog.show();
		}
	}
	
	/**
	 * Job Stopped ダイアログを閉じる。
	 */
	private void closeJobStoppedDialog() {
		Log.d("CopyS", PREFIX + "close JobStoppedDialog");
		// Called on entry to the processing, countdown and terminal states, so the stopped dialog
		// goes away whenever the job leaves JOB_STOPPED_OTHER by one of those routes.
		DialogStatus status = mDialogsStatus.get("JobStoppedDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("JobStoppedDialog", status);
		}
		status.isShow = false;
		status.data   = null;
		if( mApplication.getMainActivity() == null ){
			return;
		}
		if (mJobStoppedDialog != null && mJobStoppedDialog.isShowing())
		{
			mJobStoppedDialog.cancel();
			mJobStoppedDialog = null;
		}
	}
	
	/**
	 * コピーの状態表示ダイアログの表示更新。
	 */
	private void updateCopyDialogViews(CopyJobAttributeSet jobAttrs) {
		Log.d("CopyS", PREFIX + "update CopyDialog attr");
		// Replaces any message stored earlier, so recovery replays only the most recent update,
		// whether it was attributes or text.
		DialogStatus status = mDialogsStatus.get("CopyDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CopyDialog", status);
		}
		status.isShow = true;
		status.data   = jobAttrs;		
		if( mApplication.getMainActivity() == null ){
			return;
		}
		// キャンセルボタン更新。
		if (mCopyDialog != null && mCopyDialog.isShowing()) {
			Button b;
			b = mCopyDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
			if (b != null) {
				// Example: a PROCESSING state enables the button and a PENDING state disables it.
				// If jobAttrs carries no CopyJobState, jState is null, both equals calls return
				// false, and the button is disabled.
				CopyJobState jState = (CopyJobState) jobAttrs.get(CopyJobState.class);
				b.setEnabled(CopyJobState.PROCESSING.equals(jState) || CopyJobState.PROCESSING_STOPPED.equals(jState));
			}
		}
	}
	
	/**
	 * コピーの状態表示ダイアログの表示更新。
	 */
	private void updateCopyDialogMessage(String msg) {
		Log.d("CopyS", PREFIX + "update CopyDialog message");
		DialogStatus status = mDialogsStatus.get("CopyDialog");
		if (status == null) {
			status = new DialogStatus();
			mDialogsStatus.put("CopyDialog", status);
		}
		status.isShow = true;
		// updateAttributes sends an attribute update followed by a text update, so the text
		// usually ends up as the stored data.
		status.data   = msg;
		if( mApplication.getMainActivity() == null ){
			return;
		}
		// メッセージ更新。
		if (mCopyDialog != null && mCopyDialog.isShowing()) {
			mCopyDialog.setMessage(msg);
		}
	}
	
	void showToastMessage( String msg ){
		// Uses the application context, so the toast also appears while no main activity is
		// attached.
		Toast.makeText(mApplication.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * コピーの状態表示ダイアログの作成。<br>
	 * 「コピー中」表示用のクルクルが表示されるダイアログ。<br>
	 * 
	 * @return 生成ダイアログインスタンス
	 */
	private ProgressDialog createCopyProgressDialog() {
		Activity mainAct;
		ProgressDialog dialog;

		// Callers reach this only after checking that getMainActivity is not null.
		mainAct = mApplication.getMainActivity();
		
		dialog = new ProgressDialog(mainAct);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(mApplication.getString(R.string.copy_verb));
		// Not cancelable, so the back key cannot close it. It closes only through the negative
		// button or closeCopyDialog.
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, mApplication.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only JOB_PROCESSING accepts CHANGE_JOB_STATE_CANCELED_OTHER. It moves to
					// JOB_CANCELED_OTHER, whose entry starts a CancelCopyJobTask; in every other
					// state the click is dropped.
					mApplication.setWinShowing(false);
					procCopyEvent(CopyEvent.CHANGE_JOB_STATE_CANCELED_OTHER);
				}
			});
		return dialog;
	}

	/**
	 * With zero or negative credit no job event is sent, so the machine stays in
	 * JOB_STOPPED_COUNTDOWN. Instead the dialog is cancelled and the login-failed screen is
	 * requested.
	 */
	private void checkCreditThenCopyOrCancel( Dialog aParentDialog ){
		// The credit is read from the shared user record at the moment the start button is
		// pressed.
		final GpUser lGpUser = DataAccessCenter.getInstance().getGpUser();
		// Example: a credit of 0 or -3 takes this branch and no job event is sent, while a credit
		// of 1 continues the job.
		if( lGpUser.getUserCredit() <= 0 ){
			Logs.error(CLASS_NAME, "checkCreditThenCopyOrCancel", "user " + lGpUser + " has no more credit. We shall not carry out any job");
			final Intent lIntent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN").putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			aParentDialog.cancel();
			mApplication.getBaseContext().sendBroadcast(lIntent);
		}
		else{
			// In JOB_STOPPED_COUNTDOWN this leads to WAITING_JOB_CONTINUE, whose entry starts a
			// ContinueCopyJobTask.
			procCopyEvent(CopyEvent.REQUEST_JOB_CONTINUE);
		}

	}
	
	/**
	 * カウントダウンダイアログの生成。
	 * 
	 * @return
	 */
	private Dialog createCountDownDialog() {
		final Activity lMainAct;
		lMainAct = mApplication.getMainActivity();
		
		// Built on the main activity, using the dlg_count_down layout, which must contain the text
		// view and both buttons looked up below.
		final Dialog lCountDownDialog = new Dialog(lMainAct);
		final String lCopying = lMainAct.getResources().getString(R.string.copying);
		lCountDownDialog.setTitle(lCopying);
		lCountDownDialog.setContentView(R.layout.dlg_count_down);
		lCountDownDialog.show();

		final TextView countDownText = (TextView) lCountDownDialog.findViewById(R.id.txt_count_down);
		final String lCountDownString = lMainAct.getResources().getString(R.string.txid_copy_t_count_down_text);
		final ErrorManager EM;
		EM = ErrorManager.getInstance();
		
		// Counts down one minute (1 * 60 * 1000 = 60000 ms) in one-second steps (1000 ms). onTick
		// receives the milliseconds still remaining.
		final CountDownTimer lTimer = new CountDownTimer(1 * 60 * 1000, 1 * 1000) {
			public void onTick(long millisUntilFinished) {
				// On every tick, a shared error text, when one is set, replaces the dialog title.
				// The start button clears it again.
				if( EM.getErrorText() != null ){
					Logs.error(CopyStateMachine.class.getSimpleName(), "createCountDownDialog", "we want to display error message " + EM.getErrorText() + " in countDown dialog's title.");
					lCountDownDialog.setTitle(EM.getErrorText());
				}
				
				// カウントダウン画面にジョブの状態を表示
				if (mCopyJobStatusReasons.size() == 0)
				{
					// Example: with 42300 ms left, integer division gives 42, which is formatted
					// into lCountDownString using the US locale.
					countDownText.setText(String.format(Locale.US, lCountDownString, millisUntilFinished / 1000));
				}
				else
				{
					// When the job reported reasons, a job-status heading and one line per reason
					// are appended after the countdown text. The whole text is then used as the
					// format, so the seconds still appear where lCountDownString places them.
					StringBuffer text = new StringBuffer(lCountDownString);
					text.append("\n");
					text.append(lMainAct.getResources().getString(R.string.job_status));
					text.append("\n");
					for (String iterator: mCopyJobStatusReasons)
					{
						text.append(iterator + "\n");
					}
					String messageString = text.toString();
					countDownText.setText(String.format(Locale.US, messageString, millisUntilFinished / 1000));
				}
			}
			
			// When the minute runs out, the job is ended exactly as if the finish button had been
			// pressed.
			public void onFinish() {
				lCountDownDialog.dismiss();
				procCopyEvent(CopyEvent.REQUEST_JOB_END);
			}
		}.start();
		
		// Any dismissal stops the timer, including the cancel in checkCreditThenCopyOrCancel. This
		// keeps onFinish from later sending REQUEST_JOB_END for a dialog that is already gone.
		lCountDownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(final DialogInterface dialog) {
				lTimer.cancel();
			}
		});
		
		final Button scanStartButton;
		final Button scanFinishButton;

		scanStartButton = (Button) lCountDownDialog.findViewById(R.id.btn_count_down_start);
		scanStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lTimer.cancel();
				lCountDownDialog.dismiss();
				// Marks scanning as running in the shared center before the credit check.
				// actInitJobSetting sets it back to false when the job ends.
				DataAccessCenter.getInstance().getAdvScanCenter().setScanRunning(true);
				lCountDownDialog.setTitle(lCopying);
				// at this point, we can reset any copy or scan generated error message.
				EM.setErrorText(null);
				Logs.info(getClass().getSimpleName(), "start.onClick", 
						"we will copy more page(s). so we shall temporarily ignore logout request.");
				// The credit check decides whether REQUEST_JOB_CONTINUE is sent or the
				// login-failed screen is requested.
				checkCreditThenCopyOrCancel( lCountDownDialog );
			}
		});

		scanFinishButton = (Button) lCountDownDialog.findViewById(R.id.btn_count_down_finish);
		scanFinishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lTimer.cancel();
				lCountDownDialog.dismiss();
				// In JOB_STOPPED_COUNTDOWN, REQUEST_JOB_END moves to WAITING_JOB_END, whose entry
				// starts an EndCopyJobTask.
				procCopyEvent(CopyEvent.REQUEST_JOB_END);
			}
		});
		return lCountDownDialog;
	}

	/**
	 * Job Stoppedダイアログの表示。<br>
	 * Job Stoppedの原因文字列を引数で受け取り、表示する。
	 * 
	 * @param msg 原因文字列
	 * @return AlertDialog生成したインスタンス
	 */
	private AlertDialog createJobStoppedDialog(String msg) {
		Activity mainAct;
		AlertDialog.Builder builder;

		mainAct = mApplication.getMainActivity();

		builder = new AlertDialog.Builder(mainAct);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Job stopped");
		builder.setMessage(msg);
		// Not cancelable, so the user has to pick one of the three buttons.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.txid_cmn_b_continue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// From JOB_STOPPED_OTHER this leads to WAITING_JOB_CONTINUE_FROM_SCANNING. End
				// leads to WAITING_JOB_END, and Cancel leads to WAITING_JOB_CANCEL.
				procCopyEvent(CopyEvent.REQUEST_JOB_CONTINUE);
			}
		});
		builder.setNeutralButton(R.string.txid_cmn_b_end, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				procCopyEvent(CopyEvent.REQUEST_JOB_END);
			}
		});
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				procCopyEvent(CopyEvent.REQUEST_JOB_CANCEL);
			}
		});

		return builder.create();
	}

	/**
	 * JOBエラーレスポンスのエラー文字列を作成 .
	 */
	private String makeJobErrorResponceMessage(CopyResponseException ex, String msg) {
		// Example: msg "job end failed.x" with errors {A: "B", C: ""} becomes "job end failed.x",
		// then two line separators, then "A: B", then a separator and "C". Entries appear in the
		// order the map iterates them.
		StringBuilder sb = new StringBuilder(msg);
		
		
		if( ex.hasErrors() ){
			 Map<String, String>errors= ex.getErrors();
			 if( errors.size() > 0 ){
				 String lineSeparator = System.getProperty("line.separator");
				 
				 sb.append(lineSeparator);
				 for( Map.Entry<String, String>e: errors.entrySet() ){
					 sb.append(lineSeparator);
					 sb.append( e.getKey() );
					 
					 String message = e.getValue();
					 // A null or empty message leaves only the key on its line.
					 if( message != null && message.length() > 0 ){
						 sb.append( ": " );
						 sb.append( message );								 
					 }
				 }
			 }				
		 }
		
		return sb.toString();
	}

	/**
	 * Job設定の初期化を行う。
	 */
	private void initJobSetting(){
		// Each call builds a fresh CopyJob with fresh listeners. The old job's listeners are
		// removed first, so only the new job is wired to this machine.
		if( mCopyJob != null ){
	    	if( mCopyJobListener != null )
				mCopyJob.removeCopyJobListener( mCopyJobListener );
	    	if( mCopyJobAttrListener != null )
				mCopyJob.removeCopyJobAttributeListener( mCopyJobAttrListener );
		}
		mCopyJob = new CopyJob();
		
		mCopyJobListener = new CopyJobListenerImpl();
		mCopyJobAttrListener = new CopyJobAttributeListenerImpl();
		mCopyJob.addCopyJobListener(mCopyJobListener);
		mCopyJob.addCopyJobAttributeListener(mCopyJobAttrListener);
		
		// Resets the alert manager with null; updateAttributes makes the same call with real
		// attributes.
		mApplication.getAlertManager().updateJobState(null);
	}
	
	/**
	 * ダイアログの状態保持用のクラス。
	 */
	class DialogStatus {
		/**
		 * True means the dialog should be visible whenever an activity is available, whether or
		 * not it is displayed right now.
		 */
		public boolean isShow = false;  // ダイアログ表示の有無
		/**
		 * For CopyDialog this is a message String or a CopyJobAttributeSet. For JobStoppedDialog
		 * it is the message String. For CountDownDialog it is always null.
		 */
		public Object data = null;      // 文字列またはCopyJobAttributeSet。
	}

	/**
	 * コピージョブの状態検出を行う。
	 */
	class CopyJobListenerImpl implements CopyJobListener
	{
		/**
		 * "Job cancelled" 状態を検出。
		 */
		@Override
		public void jobCanceled(CopyJobEvent event)
		{
			// Each callback maps to one event. Only jobAborted and jobProcessing pass the job
			// attributes as prm: JOB_ABORTED reads the state reasons from them, and JOB_PROCESSING
			// uses them to refresh the cancel button.
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_CANCELED);
		}

		/**
		 * "Job completed" 状態を検出。
		 */
		@Override
		public void jobCompleted(CopyJobEvent event)
		{
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_COMPLETED);
		}

		/**
		 * "Job aborted" 状態を検出。
		 */
		@Override
		public void jobAborted(CopyJobEvent event)
		{
			final CopyJobAttributeSet attributes = event.getAttributeSet();
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_ABORTED, attributes);
		}

		/**
		 * "Job processing" 状態を検出。
		 */
		@Override
		public void jobProcessing(CopyJobEvent event)
		{
			final CopyJobAttributeSet attributes = event.getAttributeSet();
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_PROCESSING, attributes);
		}

		/**
		 * "Job pending" 状態を検出。
		 */
		@Override
		public void jobPending(CopyJobEvent event)
		{
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_PENDING);
		}

		/**
		 * "Job stopped" 状態を検出。
		 */
		@Override
		public void jobProcessingStop(CopyJobEvent event)
		{
			// When the event carries no reasons, the shared reason list is cleared and
			// CHANGE_JOB_STATE_STOPPED_OTHER is sent with an empty message.
			CopyJobStateReasons jobstatereasons = (CopyJobStateReasons)event.getAttributeSet().get(CopyJobStateReasons.class);
			if(jobstatereasons != null)
			{
				boolean flag_next_original = false;      // Next Originalフラグ
				boolean flag_please_wait = false;        // Please Waitフラグ
				Set<CopyJobStateReason> jobreason_set = jobstatereasons.getReasons();
				
				// ジョブの状態が変化したら一度変数をクリアし、状態を保存する
				final String s;
				// The list is filled by parsing the set's printed form. Example: a set printing as
				// "[A, B]" loses its brackets, is split on commas and trimmed, giving "A" and "B".
				// An empty set printing as "[]" yields a single empty entry.
				s = jobreason_set.toString();
				String s2 = s.replace("[", "");
				String s3 = s2.replace("]", "");
				String[] items = s3.split(",");
				
				// Shared with the countdown dialog, whose onTick reads this list every second.
				mCopyJobStatusReasons.clear();
				for (String l: items)
				{
					String trimedItem = l.trim();
					mCopyJobStatusReasons.add(trimedItem);
				}
				// "次の原稿があります" をカウントダウンに表示し"スキャン","Skip Scan" ボタンを表示
				// その他の状態は別の画面に表示
				Iterator<CopyJobStateReason> iterator = jobreason_set.iterator();
				// Only WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE sets flag_next_original.
				while (iterator.hasNext())
				{
					CopyJobStateReason job_reason = iterator.next();
					switch (job_reason)
					{
					case WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE:
						// カウントダウン画面表示
						flag_next_original = true;
						break;						
					
					default:
						break;
					}
				}

				if (jobreason_set.contains(CopyJobStateReason.SCANNER_JAM))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.MEMORY_OVER))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.PLOTTER_JAM))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.NO_PAPER))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.ORIGINAL_SET_ERROR))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.EXIT_FULL))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.INPUT_TRAY_ERROR))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.NO_TONER))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.NOT_AVAILABLE_PAPER))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.NOT_AVAILABLE_PAPER_CHANGE_SETTING))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.OPTION_ERROR))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.OPTION_LIMIT))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.OPTION_LIMIT_PROCESSING_BY_DIVIDING))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.OTHER_SUPPLY_EMPTY))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.OTHER_UNIT_ERROR))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.REMAIN_PAPER))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.REMAIN_PAPER_RELEASE))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.SCANNER_COVER_OPEN))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.PLOTTER_COVER_OPEN))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.MARKER_WASTE_FULL))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.RESOURCES_ARE_NOT_READY_RESERVABLE))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.MEMORY_OVER_PROCESSING_BY_DIVIDING))
				{
					flag_please_wait = true;
				}
				else if (jobreason_set.contains(CopyJobStateReason.RESTART_AFTER_MEMORY_OVER))
				{
					flag_please_wait = true;
				}

				// While the device waits for the next original, only the countdown event is sent
				// and the method returns. CHANGE_JOB_STATE_STOPPED_OTHER is not sent in this case,
				// and only JOB_PROCESSING accepts the countdown event.
				if (flag_next_original)
				{
					procCopyEvent(CopyEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN);
					return;
				}
			}
			else
			{
				mCopyJobStatusReasons.clear();
			}

			// Jobの状態を、メッセージ文字列に変換。
			StringBuilder sb = new StringBuilder();
			// Example: reasons NO_PAPER and SCANNER_COVER_OPEN become
			// "NO_PAPER\nSCANNER_COVER_OPEN\n", one reason per line.
			if (jobstatereasons != null)
			{
				for (CopyJobStateReason r: jobstatereasons)
				{
					sb.append(r.toString());
					sb.append("\n");
				}
			}
			// JOB_STOPPED_OTHER's entry shows this text in the stopped dialog.
			procCopyEvent(CopyEvent.CHANGE_JOB_STATE_STOPPED_OTHER, sb.toString());
		}
	}
	
	/**
	 * コピージョブ進行状況の影響を検出。
	 */
	class CopyJobAttributeListenerImpl implements CopyJobAttributeListener
	{
		/**
		 * Jobの進行状態取得。
		 */
		@Override
		public void updateAttributes(CopyJobAttributeEvent event)
		{
			CopyJobAttributeSet attributes = event.getUpdateAttributes();
			// The first update carries the attributes, for the cancel button. A second update with
			// the progress text follows below. Both make JOB_PROCESSING re-enter itself and are
			// dropped in other states.
			procCopyEvent(CopyEvent.UPDATE_JOB_STATE_PROCESSING, attributes);
			StringBuffer msg = new StringBuffer();
			
			CopyJobScanningInfo scanningInfo = (CopyJobScanningInfo) attributes.get(CopyJobScanningInfo.class);
			if (scanningInfo != null)
			{
		        CopyJobState scanningState = scanningInfo.getScanningStatus();
		        // A scanning line is added only while scanning is in the PROCESSING state.
		        if (scanningState != null && scanningState == CopyJobState.PROCESSING)
		        {
		        	int scanedcount = Integer.valueOf(scanningInfo.getScanedCount());
		        	
					// コピー中およびスキャン中のページ数。
					msg.append(mApplication.getString(R.string.txid_copy_d_scanning));
					msg.append(" ");
					msg.append(String.format(Locale.US, mApplication.getString(R.string.txid_copy_d_scan_count), scanedcount));
				}
			}
			
			CopyJobPrintingInfo printingInfo = (CopyJobPrintingInfo) attributes.get(CopyJobPrintingInfo.class);
			if (printingInfo != null)
			{
				CopyJobState printingState = printingInfo.getPrintingStatus();
				if (printingState != null && printingState == CopyJobState.PROCESSING)
				{
					int printedcount = Integer.valueOf(printingInfo.getPrintedCopies());
					
					// Example: 3 pages scanned and 2 copies printed give the scanning line, a
					// newline, then the printing line. If neither is processing, an empty string
					// is still sent, and it replaces the dialog message.
					if (msg.length() > 0)
					{
						msg.append("\n");
					}
					
					// コピー中およびスキャン中のプリント数。
					msg.append(mApplication.getString(R.string.txid_copy_d_printing));
					msg.append(" ");
					msg.append(String.format(Locale.US, mApplication.getString(R.string.txid_copy_d_print_count), printedcount));
				}					
			}
			
			procCopyEvent(CopyEvent.UPDATE_JOB_STATE_PROCESSING, msg.toString());
			
			// The same attributes are also handed to the alert manager.
			mApplication.getAlertManager().updateJobState(attributes);
		}

	}
	

	// Jobキャンセル：Copyジョブをキャンセルするタスク。
	class CancelCopyJobTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Runs cancelCopyJob off the UI thread. On success, the machine waits for the listener's
		 * jobCanceled.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			try {
				Log.i("CopyS", PREFIX + "job cancel requesting...");
				result = mCopyJob.cancelCopyJob();
				Log.d("CopyS", PREFIX + "job cancel requested. result=" + result);

			} catch (CopyException e) {
				String msg = "job cancel failed.\u3000" + e.getMessage();

				// Adds the per-item errors from a response exception; the resulting text is only
				// logged.
				if (e instanceof CopyResponseException) {
					msg = makeJobErrorResponceMessage((CopyResponseException)e, msg);
				}

				Log.w("CopyS", PREFIX + msg);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result, which includes a thrown exception, posts CHANGE_JOB_STATE_CANCELED
			// itself, so the waiting state still reaches JOB_CANCELED.
			if (!result) {
				procCopyEvent(CopyEvent.CHANGE_JOB_STATE_CANCELED);
			}
		}
	}

	// Jobエンド：Copyジョブをエンドするタスク。（コピージョブのデータが全て送出）
	class EndCopyJobTask extends AsyncTask<Void, Void, Boolean> {
		private String message = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			try {
				Log.i("CopyS", PREFIX + "job end requesting...");
				result = mCopyJob.endCopyJob();
				Log.d("CopyS", PREFIX + "job end requested. result=" + result);
			} catch (CopyException e) {
				// Kept in a field so onPostExecute can pass it as the stopped-dialog text.
				message = "job end failed." + e.getMessage();

				if (e instanceof CopyResponseException) {
					message = makeJobErrorResponceMessage((CopyResponseException)e, message);
				}

				Log.w("CopyS", PREFIX + message);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (!result)
			{
				// In WAITING_JOB_END this moves to JOB_STOPPED_OTHER, and the stopped dialog shows
				// the failure text. The text is null if endCopyJob returned false without
				// throwing.
				procCopyEvent(CopyEvent.CHANGE_JOB_STATE_STOPPED_OTHER, message);
			}
		}
	}

	// Jobコンティニュー：JobStopped(ジャムなど)からの回復(OK)ボタンをクリックした際にJobを継続するタスク。
	class ContinueCopyJobTask extends AsyncTask<Void, Void, Boolean> {
		private String message = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			try {
				Log.i("CopyS", PREFIX + "job continue requesting...");
				// Called with null, so the job continues without changed attributes.
				result = mCopyJob.continueCopyJob(null);
				Log.d("CopyS", PREFIX + "job continue requested. result=" + result);
			} catch (CopyException e) {
				message = "job continue failed. " + e.getMessage();

				if (e instanceof CopyResponseException) {
					message = makeJobErrorResponceMessage((CopyResponseException)e, message);
				}

				Log.w("CopyS", PREFIX + message);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (!result)
			{
				// Both continue-waiting states map CHANGE_JOB_STATE_STOPPED_OTHER back to
				// JOB_STOPPED_OTHER, which shows this failure text.
				procCopyEvent(CopyEvent.CHANGE_JOB_STATE_STOPPED_OTHER, message);
			}
		}
	}


	/**
	 * Created by WAITING_JOB_START's entry. The optional CopyRequestAttribute comes from the prm
	 * of REQUEST_JOB_START.
	 */
	public class StartCopyJobTask extends AsyncTask<Void, Void, Boolean>{
		private String message = null;
		private CopyRequestAttribute howToCopy;
		
		public StartCopyJobTask(){
		}
		
		public StartCopyJobTask( CopyRequestAttribute aHowToCopy ){
			howToCopy = aHowToCopy;
		}

		// Jobスタート：Copyジョブをスタートするタスク。
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Power Mode をLockする
			if( ! mApplication.lockPowerMode() ){
				Log.d("CopyS", PREFIX + "lockPowerMode failed. start after lock");
				mAfterPowerModeLock = new AfterPowerModeLock(mApplication);
				mAfterPowerModeLock.start();
			}
			
			// ONLINE になっているか確認し、ONLINE であればLock する
			if( false == mApplication.lockOffline() ){
				mHandler.post(new Runnable(){
					public void run(){
						showToastMessage("Error: cannot start scan job. lockOffline() failed.");
					}//run
				});
				return false;
			}
			
			Intent intent = new Intent(INTENT_ACTION_LOCK_SYSTEM_RESET);
			intent.setPackage(mApplication.getPackageName());
			mApplication.sendBroadcast(intent);

			// A fresh request set is built for each start. The explicit attribute goes in first,
			// then the job setting holder applies its own settings to the same set.
			mRequestAttributes = new HashCopyRequestAttributeSet();
			if( howToCopy != null ){
				mRequestAttributes.add( howToCopy );
			}
			Logs.info("StartCopyJobTask", "doInBackground", "We shall use copy attribute " + howToCopy);
			
			mApplication.getJobSettingHolder().applyToRequestAttributeSet( mRequestAttributes );

			try {
				Log.i("CopyS", PREFIX + "job start requesting...");
				result = mCopyJob.copy(mRequestAttributes);
				Log.d("CopyS", PREFIX + "job start requested. result=" + result);
			} catch (CopyException e) {
				Logs.error("StartCopyJobTask", "doInBackground", "unable to start copy job " + e.getMessage());

				message = "job start failed.\u3000" + e.getMessage();

				if (e instanceof CopyResponseException) {
					message = makeJobErrorResponceMessage((CopyResponseException)e, message);
				}

				Log.w("CopyS", PREFIX + message);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Shows the failure text only when copy threw. A plain false result just cancels.
			if (message != null)
			{
				Toast.makeText(mApplication.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			if (!result)
			{
				// WAITING_JOB_START maps this to JOB_CANCELED, whose entry closes the dialogs,
				// releases the locks and rebuilds the job.
				procCopyEvent(CopyEvent.CHANGE_JOB_STATE_CANCELED);				
			}
		}
	}
	
		
	/**
	 * ステートマシンのステート定義。
	 */
	public enum State {
		/**
		 * IDLE is the initial state. Each constant overrides getNextState only for the events it
		 * accepts and otherwise falls back to the base method, which returns null. No constant
		 * overrides exit.
		 */
		IDLE								/** 初期状態 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_START:
						// The job flag is raised before the transition. WAITING_JOB_START's entry
						// then receives the same prm, which may carry a CopyRequestAttribute.
						sm.jobStart();
						return WAITING_JOB_START;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}

			@Override
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				
				// IDLE is re-entered through REBOOT_COMPLETED from the completed, aborted and
				// canceled states, so the job flag is cleared each time a job finishes.
				sm.jobEnd();
			}
		},
		WAITING_JOB_START
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					// A cancel can arrive before the device reports any job state; it goes to
					// WAITING_JOB_CANCEL.
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;					
					case CHANGE_JOB_STATE_PENDING:			return JOB_PENDING;
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;	
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}

			@Override
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				// The dialog is shown through a posted runnable, so it appears after this
				// transition completes. The start task runs in the background meanwhile.
				actShowCopyDialog(sm, prm);				
				// Any other prm, including null, starts the job with only the job setting holder's
				// attributes.
				if (prm instanceof CopyRequestAttribute )
				{
					sm.new StartCopyJobTask( (CopyRequestAttribute) prm ).execute();
				}
				else
				{
					sm.new StartCopyJobTask().execute();
				}
			}
		},
		/** スキャン待ち。<br>コピーの開始は可能だが、スキャンは未だ発生していない。*/
		JOB_PENDING
		{		
			// JOB_PENDING has no entry action, so the copy dialog shown by WAITING_JOB_START stays
			// as it is.
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
		},
		JOB_PROCESSING				/** コピー・スキャン・プリント実行中。 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;
					// Maps to itself, so every progress update re-runs entry and refreshes the
					// copy dialog.
					case UPDATE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					case CHANGE_JOB_STATE_STOPPED_OTHER:	return JOB_STOPPED_OTHER;
					case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:	return JOB_STOPPED_COUNTDOWN;
					case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					case CHANGE_JOB_STATE_CANCELED_OTHER:	return JOB_CANCELED_OTHER;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}

			@Override
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				// Closes the countdown and stopped dialogs, so resuming from either stopped state
				// removes them. It then updates the copy dialog from prm.
				actCloseCountDownDialog(sm, prm);
				actCloseJobStoppedDialog(sm, prm);
				actUpdateCopyDialog(sm, prm);
			}
			
		},
		JOB_STOPPED_COUNTDOWN		/** スキャン動作停止状態。(ADFでオペレータによる次原稿などの操作待ち) */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					case REQUEST_JOB_CONTINUE:				return WAITING_JOB_CONTINUE;
					case REQUEST_JOB_END:					return WAITING_JOB_END;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			/**
			 * 状態に入る時の処理定義。
			 */
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actCloseJobStoppedDialog(sm, prm);
				// Shows the countdown, whose start and finish buttons or timeout send the continue
				// or end requests this state accepts.
				actShowCountDownDialog(sm, prm);
			}			
		},
		JOB_STOPPED_OTHER	/** スキャン動作停止した状態。ユーザ確認不要 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					// Continuing from here uses the FROM_SCANNING waiting state, which, unlike
					// WAITING_JOB_CONTINUE, also accepts REQUEST_JOB_CANCEL and REQUEST_JOB_END.
					case REQUEST_JOB_CONTINUE:				return WAITING_JOB_CONTINUE_FROM_SCANNING;
					case REQUEST_JOB_END:					return WAITING_JOB_END;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			/**
			 * 状態に入る時の処理定義。
			 */
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actCloseCountDownDialog(sm, prm);
				// prm is the reason text from jobProcessingStop or a task's failure message;
				// actShowJobStoppedDialog casts it to String.
				actShowJobStoppedDialog(sm, prm);
			}
		},
		WAITING_JOB_CONTINUE_FROM_SCANNING		/** スキャナ回復のための「コンティニュ」を送信中... */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REQUEST_JOB_CANCEL:				return WAITING_JOB_CANCEL;
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					case CHANGE_JOB_STATE_STOPPED_OTHER:	return JOB_STOPPED_OTHER;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					case REQUEST_JOB_END:					return WAITING_JOB_END;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			/**
			 * 状態に入る時の処理定義。
			 */
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				sm.new ContinueCopyJobTask().execute();
			}
		},
		WAITING_JOB_CONTINUE		/** 「コンティニュ」を送信中... */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					// No user request is accepted here; only a job state reported by the device
					// moves the machine on.
					case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					case CHANGE_JOB_STATE_STOPPED_OTHER:	return JOB_STOPPED_OTHER;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				sm.new ContinueCopyJobTask().execute();
			}
		},
		WAITING_JOB_CANCEL			/** 「キャンセル」を送信中... */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
				    // While the cancel is pending, further user requests are dropped.
				    case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}

			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				sm.new CancelCopyJobTask().execute();
			}
		},
		WAITING_JOB_END				/** 「コピー終了」を送信中... */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
				    case CHANGE_JOB_STATE_PROCESSING:		return JOB_PROCESSING;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					case CHANGE_JOB_STATE_STOPPED_OTHER:	return JOB_STOPPED_OTHER;
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				sm.new EndCopyJobTask().execute();
			}
		},
		JOB_COMPLETED		/** ジョブ終了。 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					// REBOOT_COMPLETED is posted by actInitJobSetting, which this entry schedules;
					// it is the only way out of this state.
					case REBOOT_COMPLETED:					return IDLE;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				// Closes all three dialogs, then posts the cleanup. The cleanup also posts the
				// return to IDLE.
				actCloseJobStoppedDialog(sm, prm);
				actCloseCountDownDialog(sm, prm);
				actCloseCopyDialog(sm, prm);
				actInitJobSetting(sm, prm);
			}
		},
		JOB_ABORTED		/** ジョブ異常終了。 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REBOOT_COMPLETED:					return IDLE;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actCloseJobStoppedDialog(sm, prm);
				actCloseCountDownDialog(sm, prm);
				actCloseCopyDialog(sm, prm);
				// Example: an attribute set with reasons gives "job aborted.", a line separator,
				// then the printed reason set. Without attributes or reasons, only "job aborted."
				// is shown.
				final String STR_JOB_ABORTED = "job aborted.";
				String msg = STR_JOB_ABORTED;					
				if(prm instanceof CopyJobAttributeSet){
					CopyJobStateReasons jobstatereasons = (CopyJobStateReasons)((CopyJobAttributeSet)prm).get(CopyJobStateReasons.class);
					if(jobstatereasons != null)
					{
						StringBuilder sb = new StringBuilder(STR_JOB_ABORTED);
						sb.append(System.getProperty("line.separator"));
						sb.append(jobstatereasons.getReasons().toString());
						msg = sb.toString();
					}
				}
				actShowToastMessage(sm, msg);
				actInitJobSetting(sm, prm);
			}
		},
		JOB_CANCELED		/** ジョブキャンセル。 */
		{
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
					case REBOOT_COMPLETED:					return IDLE;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actCloseJobStoppedDialog(sm, prm);
				actCloseCountDownDialog(sm, prm);
				actCloseCopyDialog(sm, prm);
				actInitJobSetting(sm, prm);
			}
		},
		JOB_CANCELED_OTHER	/** ジョブキャンセル。 */
		{
			// Reached only from JOB_PROCESSING through the copy dialog's cancel button. It sends
			// the cancel itself and waits for the device to report an end state.
			public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm) {
				switch (evtp) {
				    case CHANGE_JOB_STATE_COMPLETED:		return JOB_COMPLETED;
					case CHANGE_JOB_STATE_ABORTED:			return JOB_ABORTED;
					case CHANGE_JOB_STATE_CANCELED:			return JOB_CANCELED;
					default:
						return super.getNextState(sm, evtp, prm);
				}
			}
			
			public void entry(CopyStateMachine sm, Object prm) {
				super.entry(sm, prm);
				sm.new CancelCopyJobTask().execute();
			}
		};
				
		/**
		 * 現在の状態から、次の状態を取得。
		 * 
		 * @param evtp イベント種別
		 * @return 遷移後の状態
		 */
		public State getNextState(CopyStateMachine sm, CopyEvent evtp, Object prm)
		{
			// Every event falls through to null, so an event not handled by a constant's own
			// switch causes no transition.
			switch (evtp)
			{
				case CHANGE_JOB_STATE_PENDING:
					break;
				case CHANGE_JOB_STATE_PROCESSING:
					break;
				case CHANGE_JOB_STATE_ABORTED:
					break;
				case CHANGE_JOB_STATE_CANCELED:
					break;
				case CHANGE_JOB_STATE_CANCELED_OTHER:
					break;
				case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
					break;
				case CHANGE_JOB_STATE_STOPPED_OTHER:
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					break;
				case CHANGE_JOB_STATE_PROCESSING_STOPPED:
					break;
				case REQUEST_JOB_START:
					break;
				case REQUEST_JOB_CANCEL:
					break;
				case REQUEST_JOB_CONTINUE:
					break;
				case REQUEST_JOB_END:
					break;
				case UPDATE_JOB_STATE_PROCESSING:
					break;
				case REBOOT_COMPLETED:
					break;
			}
			
			return null;	
		}
		
		/**
		 * 状態に入る時の処理定義。
		 * 
		 * @param prm パラメータ
		 */
		public void entry(CopyStateMachine sm, Object prm) {
			
		}

		/**
		 * 状態から出る時の処理定義。
		 * 
		 * @param prm パラメータ
		 */
		public void exit(CopyStateMachine sm, Object prm) {
			
		}

		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actShowCopyDialog(final CopyStateMachine sm, final Object prm){
			// Posting defers the dialog work until after the current transition finishes on the
			// handler.
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.showCopyDialog();
				}//run
			});
		}
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actCloseCopyDialog(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.closeCopyDialog();
				}//run
			});
		}
		
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actUpdateCopyDialog(final CopyStateMachine sm, final Object prm){
			// A prm of any other type, including null, leaves the copy dialog unchanged.
			if(prm instanceof CopyJobAttributeSet){
				sm.mHandler.post(new Runnable(){
					public void run(){
						sm.updateCopyDialogViews((CopyJobAttributeSet)prm);
					}//run
				});
			}else if(prm instanceof String){
				sm.mHandler.post(new Runnable(){
					public void run(){
						sm.updateCopyDialogMessage((String)prm);
					}//run
				});
			}
		}
		
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actShowCountDownDialog(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.showCountDownDialog();
				}//run
			});
		}		
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actCloseCountDownDialog(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.closeCountDownDialog();
				}//run
			});
		}
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actShowJobStoppedDialog(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.showJobStoppedDialog((String)prm);
				}//run
			});
		
		}		
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actCloseJobStoppedDialog(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.closeJobStoppedDialog();
				}//run
			});
		
		}
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actShowToastMessage(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					sm.showToastMessage((String)prm);
				}//run
			});
		}
		/**
		 * デフォルトアクション定義。
		 */ 
		protected void actInitJobSetting(final CopyStateMachine sm, final Object prm){
			sm.mHandler.post(new Runnable(){
				public void run(){
					// Finishes the deferred power-mode lock first, then releases both locks and
					// broadcasts the unlock action that pairs with the lock action sent at start.
					if(sm.mAfterPowerModeLock != null){
						sm.mAfterPowerModeLock.finish();
						sm.mAfterPowerModeLock = null;
					}
					sm.mApplication.unlockPowerMode();
					sm.mApplication.unlockOffline();
					
					Intent intent = new Intent(INTENT_ACTION_UNLOCK_SYSTEM_RESET);
					intent.setPackage(sm.mApplication.getPackageName());
					sm.mApplication.sendBroadcast(intent);
					
					// Rebuilds the job before returning to IDLE, so the next REQUEST_JOB_START
					// uses a new CopyJob.
					sm.initJobSetting();
					// The job is over: logout is no longer held back by it.
					DataAccessCenter.getInstance().getAdvScanCenter().setScanRunning(false);
					// The job is over at this point, so go back to IDLE.
					sm.procCopyEvent(CopyEvent.REBOOT_COMPLETED);
					// procCopyEvent posts again, so IDLE's entry runs after this runnable has
					// finished, including this flag reset.
					sm.mApplication.setWinShowing(false);
				}//run
			});
		}
	}
	
	/**
	 * 状態機械のイベント定義。
	 */
	public enum CopyEvent {
		/** ジョブ状態: Pendind */
		CHANGE_JOB_STATE_PENDING,
		/** ジョブ状態: Processing */
		CHANGE_JOB_STATE_PROCESSING,
		/** ジョブ状態: Aborted */
		CHANGE_JOB_STATE_ABORTED,
		/** ジョブ状態: Canceled */
		CHANGE_JOB_STATE_CANCELED,
		/** ジョブ状態: Canceled(キャンセル) */
		CHANGE_JOB_STATE_CANCELED_OTHER,
		/** ジョブ状態: Stopped */
		CHANGE_JOB_STATE_STOPPED_COUNTDOWN,
		/** ジョブ状態: Stopped */
		CHANGE_JOB_STATE_STOPPED_OTHER,
		/** ジョブ状態: Completed */
		CHANGE_JOB_STATE_COMPLETED,
		/** ジョブ状態: Processing Stopped */
		CHANGE_JOB_STATE_PROCESSING_STOPPED,
		/** POWERBOARDで以下のキーが押された; Start */
		REQUEST_JOB_START,
		/** POWERBOARDで以下のキーが押された; Cancel */
		REQUEST_JOB_CANCEL,
		/** STOPPED中にユーザが同意のキーを押した。&ジャムなどの状態で「OK」を押した = Continue */
		REQUEST_JOB_CONTINUE,
		/** STOPPED中にユーザが同意のキーを押した。&ジャムなどの状態で「OK」を押した = End */
		REQUEST_JOB_END,
		/** スキャン・ジョブの途中経過状態    */
		UPDATE_JOB_STATE_PROCESSING,
		
		/** Reboot Completed */
		REBOOT_COMPLETED,
	};

}
