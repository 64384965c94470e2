/*
 * Wraps one copy job. Start, verify, continue, end, cancel and state queries go to a
 * CopyJobMessageDispatcher created in the constructor, and status updates come back through a
 * JobListener callback into changeJobStatus. Each update goes to every attribute listener, and
 * when it carries a CopyJobState it also goes to every job listener through the callback for that
 * state. A COMPLETED, CANCELED or ABORTED state keeps the job id, destroys and drops the
 * dispatcher and empties both listener lists, so the instance cannot run another copy. The job id
 * is shared with the dispatcher through the setJobId/getJobId callbacks.
 */
package jp.co.velralio.ssdk.sample.function.copy;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyJobAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.HashCopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobState;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobAttributeEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobAttributeListener;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;
import jp.co.velralio.ssdk.sample.function.copy.impl.job.CopyJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.copy.impl.job.JobListener;

/**
 * コピージョブを実行するクラスです。<br>
 * コピージョブを実行する前にコンストラクタを呼び出して、このインスタンスを取得する。<br>
 * 同一インスタンスでは、一つのコピージョブのみ実行可能です。複数のコピージョブを実行したい場合は、CopyJobインスタンスを複数作成してください。<br>
 * 
 */
public final class CopyJob {
	// イベントを呼び出すハンドラ、リスナ
	private CopyJobMessageDispatcher mHandler = null;
	/**
	 * Each listener list is guarded by locking on the list itself. Notification copies it to an
	 * array under that lock and calls listeners outside it, so a listener may add or remove
	 * listeners during a callback.
	 */
	private final List<CopyJobAttributeListener> mAttributeListeners = new ArrayList<CopyJobAttributeListener>();
	private final List<CopyJobListener> mJobListeners = new ArrayList<CopyJobListener>();
	/**
	 * Written by the dispatcher through the JobListener callback. After a terminal state it is
	 * taken from the dispatcher before destroyJob, so getCurrentJobId still returns it once the
	 * dispatcher is gone.
	 */
	private String mJobId = null;
	
	/**
	 * CopyJob クラスのコンストラクタです。<br>
	 * コピージョブを実行するには、コンストラクタでこのクラスのインスタンスを生成してください。<br>
	 */
	public CopyJob() {
		// The dispatcher lives from construction until a terminal state. A null mHandler is how
		// the methods below tell that the job has finished.
		mHandler = new CopyJobMessageDispatcher();
		// The anonymous listener routes dispatcher callbacks back into this instance: status
		// changes go to changeJobStatus, and job id reads and writes go to the synchronized
		// accessors.
		mHandler.setCopyJobListener(new JobListener() {
			
			@Override
			public void onChangeJobStatus(CopyJobAttributeSet attributes) {
				changeJobStatus(attributes);
			}

			@Override
			public void setJobId(String jobId) {
				CopyJob.this.setCurrentJobId(jobId);
			}

			@Override
			public String getJobId() {
				return CopyJob.this.getCurrentJobId();
			}
		});
	}
	
	/**
	 * リスナを追加する。<br>
	 * 既に追加されている場合は何もしない。<br>
	 * ジョブのステータスの変更イベントを受け取ります。<br>
	 * @see #removeCopyJobAttributeListener
	 * @param listener 登録リスナ
	 * @exception IllegalArgumentException 引数がnullの場合 
	 */
	public void addCopyJobAttributeListener(CopyJobAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		
		synchronized (mAttributeListeners) {
			// The contains check makes a second add of the same listener a no-op, so each listener
			// is called at most once per event.
			if (mAttributeListeners.contains(listener)) {
				return;
			}
			mAttributeListeners.add(listener);
		}
		return;
	}

	/**
	 * リスナを削除する。<br>
	 * 追加されてない場合は何もしない。<br>
	 * @see #addCopyJobAttributeListener
	 * @param listener 登録解除リスナ
	 * @exception IllegalArgumentException 引数がnullの場合 
	 */
	public void removeCopyJobAttributeListener(CopyJobAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		
		synchronized (mAttributeListeners) {
			if (!mAttributeListeners.contains(listener)) {
				return;
			}
			mAttributeListeners.remove(listener);
		}
		return;
	}

	/**
	 * リスナを追加する。<br>
	 * 既に追加されている場合は何もしない。<br>
	 * ジョブの状態変化のイベントを受け取ります。<br>
	 * @see #removeCopyJobListener
	 * @param listener 登録リスナ
	 * @exception IllegalArgumentException 引数がnullの場合 
	 */
	public void addCopyJobListener(CopyJobListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		synchronized (mJobListeners) {
			if (mJobListeners.contains(listener)) {
				return;
			}
			mJobListeners.add(listener);
		}
		return;
	}
	
	/**
	 * リスナを削除する。<br>
	 * 追加されていない場合は何もしない。<br>
	 * @see #addCopyJobListener
	 * @param listener 登録解除リスナ
	 * @exception IllegalArgumentException 引数がnullの場合 
	 */
	public void removeCopyJobListener(CopyJobListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		
		synchronized (mJobListeners) {
			if (!mJobListeners.contains(listener)) {
				return;
			}
			mJobListeners.remove(listener);
		}
	}
	
	/**
	 * コピーを実行します。<br>
	 * ユーザが画面より指定を設定しない場合は、指定された属性が使用されます。<br>
	 * ユーザが画面より指定を設定した場合は、指定された属性と設定された値がマージされて使用されます。<br>
	 * 例外をキャッチした場合は、必ずendCopyJob()またはcancelCopyJob()のいずれかを実行して本インスタンスを無効にして下さい。<br>
	 * ユーザが画面よりキャンセルを選択した場合は、コピーを実行しません。この場合は、イベントで通知されます。<br>
	 * コピーが正常に完了した場合はイベントが通知されます。<br>
	 * @see #verify
	 * @see #copy
	 * @param requestAttributes コピーの実行に必要な属性群
	 * @return true コピー完了時、画面よりコピーをキャンセルされた場合
	 * @exception CopyException コピーの実行に不正な値が設定されている場合など、例外が起った場合
	 */
	public boolean copy(CopyRequestAttributeSet requestAttributes) throws CopyException {
		// After a terminal state, copy throws IllegalStateException rather than CopyException.
		if(mHandler == null) {
			throw new IllegalStateException("Cannot copy after copying is completed.");
		}
		
		// The boolean result and any CopyException come straight from the dispatcher. Later
		// progress arrives through changeJobStatus events.
		return mHandler.requestStartCopyJob(requestAttributes);
	}
	
	/**
	 * 事前にコピーの設定状態(JOB定義)を検証します。<br>
	 * 設定の正当性のみを検証します。実際のジョブは動作しません。<br>
	 * @see #copy
	 * @see #verify
	 * @param requestAttributes コピーの実行に必要な属性群
	 * @return コピー設定内容が正しい場合true
	 * @exception CopyException コピーの実行に不正な値が設定されている場合など、例外が起った場合
	 */
	public boolean verify(CopyRequestAttributeSet requestAttributes) throws CopyException {
		return mHandler.verifyCopyJob(requestAttributes);
	}

	/**
	 * 現在のジョブ属性を取得します。<br>
	 * 該当属性がオブジェクトとして存在しない場合はnullが返ります。<br>
	 * ジョブが実行されていない場合はnullが返ります。<br>
	 * @see #addCopyJobAttributeListener(CopyJobAttributeListener)
	 * @see #addCopyJobListener(CopyJobListener)
	 * @see #getJobAttributes()
	 * @see #copy(CopyRequestAttributeSet)
	 * @param category 属性のカテゴリ
	 * @return 現在の属性
	 * @exception IllegalArgumentException 引数がnullの場合
	 */
	public CopyJobAttribute getJobAttribute(Class<? extends CopyJobAttribute> category) {
		if (category == null) {
			throw new IllegalArgumentException("category must not be null.");
		}
		if (mHandler == null) {
			return null;
		}
		// The current attribute set is looked up by category. A category that is absent from the
		// set gives null, the same result as a finished job.
		return mHandler.requestJobStates().get(category);
	}

	/**
	 * 現在のジョブ属性全てを取得します。<br>
	 * ジョブが実行されていない場合はnullが返ります。<br>
	 * @see #getJobAttribute
	 * @see #addCopyJobAttributeListener(CopyJobAttributeListener)
	 * @return 現在の属性
	 */
	public CopyJobAttributeSet getJobAttributes() {
		if (mHandler == null) {
			return null;
		}
		return mHandler.requestJobStates();
	}
	
	/**
	 * 読込状態のまま次のジョブを実行します。<br>
	 * 例外をキャッチした場合は、必ずendCopyJob()またはcancelCopyJob()のいずれかを実行して本インスタンスを無効にして下さい。<br>
	 * @see #continueCopyJob(HashCopyRequestAttributeSet)
	 * @return true 次の原稿送りが行われた場合
	 * @exception CopyException 継続ジョブの実行に失敗した場合
	 */
	public boolean continueCopyJob() throws CopyException {
		// Delegates with a null attribute set; how null is handled is up to the dispatcher's
		// requestContinueCopyJob.
		return continueCopyJob(null);
	}
	
	/**
	 * 読込状態のまま次のジョブを実行します。<br>
	 * 例外をキャッチした場合は、必ずendCopyJob()またはcancelCopyJob()のいずれかを実行して本インスタンスを無効にして下さい。<br>
	 * @see #continueCopyJob()
	 * @param attributes コピーに必要な属性群の一部で、ジョブに対して動的に修正可能な属性
	 * @return true 次の原稿送りが行われた場合
	 * @exception CopyException 継続ジョブの実行に失敗した場合
	 */
	public boolean continueCopyJob(HashCopyRequestAttributeSet attributes) throws CopyException {
		// After a terminal state the dispatcher is null, so this request throws
		// NullPointerException.
		return mHandler.requestContinueCopyJob(attributes);
	}
	
	/**
	 * コピージョブを終了します。<br>
	 * インスタンスも無効になります。再度ジョブを実行する場合は再度CopyJobインスタンスを生成することで、
	 * 再度コピージョブを実行することができます。<br>
	 * Activityやインスタンスを変数に保持するようなオブジェクトが終了時には、このメソッドを必ず実行すること。<br>
	 * @see #cancelCopyJob
	 * @see #endCopyJob
	 * @return 終了要求の結果
	 * @exception CopyException 正常にジョブ終了できなかった場合
	 */
	public boolean endCopyJob() throws CopyException {
		// Reads the field into a local so the null check and the call use the same reference, even
		// if a terminal status callback clears mHandler between them.
		CopyJobMessageDispatcher handler = mHandler;
		if (handler == null) {
			// Once the job has finished, end and cancel return true without contacting the
			// dispatcher, so repeated calls succeed.
			return true;
		}
		return handler.requestEndCopyJob();
	}
	
	/**
	 * コピージョブを終了します。<br>
	 * このメソッドはユーザ操作とは関係なくジョブをキャンセルするメソッドです。<br>
	 * ユーザ操作中にコピー中などの場合は、即座にジョブは終了します。<br>
	 * Activityやインスタンスを変数に保持するようなオブジェクトが最後に使用するインスタンスから実行する必要があります。<br>
	 * @see #cancelCopyJob
	 * @see #endCopyJob
	 * @return キャンセル要求の結果
	 * @exception CopyException ジョブのキャンセルに失敗した場合
	 */
	public boolean cancelCopyJob() throws CopyException {
		// Same local-copy pattern as endCopyJob, for the same reason.
		CopyJobMessageDispatcher handler = mHandler;
		if (handler == null) {
			return true;
		}
		return handler.requestCancelCopyJob();
	}
	
	/**
	 * Called from the dispatcher through JobListener. Attribute listeners run first, then job
	 * listeners, then teardown. Because teardown comes last, listeners still receive the final
	 * COMPLETED, CANCELED or ABORTED event before the lists are cleared.
	 */
	private void changeJobStatus(CopyJobAttributeSet attributes) {
		// CopyJobAttributeset(Attribute変化リスナ)
		if (attributes.size() > 0) {
			// Attributeイベントの呼び出し
			notifyAttributeListeners(attributes);
		}
		
		// CopyJobStatus(ステータス変化リスナ)変化判定
		CopyJobState state = (CopyJobState)attributes.get(CopyJobState.class);
		// A set that has attributes but no CopyJobState reaches attribute listeners only. An empty
		// set that does carry a state reaches job listeners only.
		if (state != null) {
			// StatusListenerの呼び出し
			notifyJobListeners(attributes);
		}
		
		// 終了判定
		state = (CopyJobState)attributes.get(CopyJobState.class);
		// These three states are terminal; every other state keeps the dispatcher and the
		// listeners.
		if (CopyJobState.COMPLETED.equals(state) ||
				CopyJobState.CANCELED.equals(state) ||
				CopyJobState.ABORTED.equals(state)) {
			// The id is captured before destroyJob so that it survives the teardown.
			mJobId = mHandler.getJobId();
			mHandler.destroyJob();
			mAttributeListeners.clear();
			mJobListeners.clear();
			// From here on, copy throws IllegalStateException, getJobAttribute and
			// getJobAttributes return null, and end or cancel return true.
			mHandler = null;
		}
	}
	
	private synchronized void setCurrentJobId(String jobId) {
		mJobId = jobId; 
	}
	
	synchronized String getCurrentJobId() {
		return mJobId;
	}
	
	//------------------------------
	// プライベートメソッド
	//------------------------------
	// 状態変化リスナの呼び出し
	private void notifyAttributeListeners(CopyJobAttributeSet attributes) {
		CopyJobAttributeListener[] array;
		synchronized (mAttributeListeners) {
			// Takes a snapshot so that callbacks run without holding the list lock.
			array = mAttributeListeners.toArray(new CopyJobAttributeListener[mAttributeListeners.size()]);
		}
		
		if (array.length > 0) {
			// One event, with this instance as its source, is built only if there is a listener,
			// and every listener shares it.
			CopyJobAttributeEvent event = new CopyJobAttributeEvent(this, attributes); 
			for (CopyJobAttributeListener listener : array) {
				listener.updateAttributes(event);
			}
		}
	}

	// Statusリスナの呼び出し
	private void notifyJobListeners(CopyJobAttributeSet attributes) {
		// ステータス通知
		CopyJobListener[] array;
		synchronized (mJobListeners) {
			array = mJobListeners.toArray(new CopyJobListener[mJobListeners.size()]);
		}
		if (array.length > 0) {
			// Unlike the attribute event, this event carries only the attribute set. It is shared
			// by every job listener.
			CopyJobEvent event = new CopyJobEvent(attributes);
			CopyJobState state = (CopyJobState)attributes.get(CopyJobState.class);
			
			if (state == null) {
				return;
			}
			
			for (CopyJobListener statusListener : array) {
				// Each state maps to exactly one callback; for example, PROCESSING_STOPPED calls
				// jobProcessingStop.
				switch (state) {
				case ABORTED:
					statusListener.jobAborted(event);
					break;
				case CANCELED:
				    statusListener.jobCanceled(event);
				    break;
				case COMPLETED:
					statusListener.jobCompleted(event);
					break;
				case PENDING:
					statusListener.jobPending(event);
					break;
				case PROCESSING:
					statusListener.jobProcessing(event);
					break;
				case PROCESSING_STOPPED:
					statusListener.jobProcessingStop(event);
					break;
				default:
					// A state not listed here throws AssertionError out of changeJobStatus.
					// Listeners later in the array are then not called, and the terminal check is
					// skipped.
					throw new AssertionError("Unknown CopyJobStatus:" + state);
				}
			}
		}
	}
}
