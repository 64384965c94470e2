/*
 * A process-wide singleton that reports copy service state and the copy settings the service
 * supports. Listener registration is counted against the shared FunctionMessageDispatcher: the
 * first listener registers one ServiceListener with it, and removing the last listener unregisters
 * it. Attribute changes come back through that ServiceListener and go to a snapshot of the
 * registered listeners. Status reads ask the dispatcher each time. Supported attributes are built
 * from the dispatcher's capability data and cached in a map guarded by mLockCapability.
 * getSupportedAttribute rebuilds that cache on every call, while the other capability getters
 * build it only when it is null.
 */
package jp.co.velralio.ssdk.sample.function.copy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncConnectState;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyServiceAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyServiceAttributeEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyServiceAttributeListener;
import jp.co.velralio.ssdk.sample.function.copy.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.copy.impl.service.ServiceListener;
import jp.co.velralio.ssdk.sample.function.copy.impl.service.SupportedAttributeBuilder;

/**
 * コピーサービスの状態を監視する<br>
 * したいオブジェクトはCopyServiceAttributeListenerインターフェースを実装しaddCopyServiceAttributeListener(CopyServiceAttributeListener)で登録します。<br>
 * Attributesが変化すると呼ばれます。<br>
 * コピーサービスの状態を取得する場合はgetAttributes()を使用してください。<br>
 */
public final class CopyService {

	/**
	 * Created eagerly at class load. The constructor is private, so getService is the only way to
	 * get an instance.
	 */
	private static CopyService mServiceInstance = new CopyService();

	// イベントリスナ
	private final List<CopyServiceAttributeListener> mCopyServiceListeners
			= new ArrayList<CopyServiceAttributeListener>();
	
	// コピーのケーパビリティーを格納する（内部処理用）
	private  Map<Class<? extends CopyRequestAttribute>, Object> mCapabilitiesMap = null;
	/**
	 * Lock for building and reading mCapabilitiesMap.
	 */
	private final Object mLockCapability = new Object();

	private CopyService() {
	}

	/**
	 * 常に同じインスタンスを返すジェネレータ
	 *
	 * @return コピーサービス
	 */
	public static CopyService getService() {
		return mServiceInstance;
	}

	/**
	 * 登録リスナ追加時にコピーサービスとプロセスの状態を確認して、状態に応じてコネクションの
	 * 確立処理をします。<br>
	 * コネクションの確立が既にされている場合や、同一のリスナが既に存在される場合は
	 * 何もせずにコネクション状態が返ります。<br>
	 * コネクション状態が確立状態ではなく待機状態の場合は、コネクションの確立がされた時にイベント通知されます。<br>
	 * @param listener 登録するリスナ
	 * @return サービスの接続状態
	 * @throws IllegalArgumentException 引数がnullの場合
	 */
	public AsyncConnectState addCopyServiceAttributeListener(CopyServiceAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		AsyncConnectState connectState = null;
		synchronized (mCopyServiceListeners) {
			// A duplicate add reports CONNECTED and returns before the initial attribute delivery
			// below, so the listener is not sent the current attributes again.
			if (mCopyServiceListeners.contains(listener)) {
				// すでに追加されている状態です。
				connectState = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED,
														 AsyncConnectState.ERROR_CODE.NO_ERROR);
				return connectState;
			}
			// Only the first listener registers with the dispatcher, and the connect state the
			// dispatcher returns decides whether that listener is kept.
			if (mCopyServiceListeners.size() == 0) {
				// インスタンス単位で、一回だけメッセージャーにリスナを設定します
				connectState = FunctionMessageDispatcher.getInstance().addServiceListener(new ServiceListener() {
					@Override
					public void onChangeCopyServiceAttributes(CopyServiceAttributeSet attributes){
						changeCopyServiceAttributes(attributes);
					}
				});
				// On a null or non-CONNECTED state the listener is not added. The list stays
				// empty, so the next add registers with the dispatcher again.
				if (connectState == null) {
					// イベント設定に失敗しました
					return connectState;
				} else if (connectState.getState() != AsyncConnectState.STATE.CONNECTED) {
					// 接続が切れているなどの接続状態を返します
					return connectState;
				}
			} else {
				// インスタンス単位で、ハンドラにリスナがセットされています。
				connectState = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED,
						 								 AsyncConnectState.ERROR_CODE.NO_ERROR);
			}
			// The listener is added only once the connection is CONNECTED, whether newly
			// established or already in place.
			mCopyServiceListeners.add(listener);
		}

		// リスナへの通知
		CopyServiceAttributeSet attributes = getAttributes();
		// Sends the current attributes straight away so a new listener does not have to wait for
		// the next change. Nothing is sent when the status is null or empty.
		if (attributes != null && attributes.size() > 0) {
			// Attributeイベントの呼び出し
			// 接続完了、既に正常に接続されている場合、前回からの属性を通知する
			listener.attributeUpdate(new CopyServiceAttributeEvent(attributes));
		}
		return connectState;
	}

	/**
	 * リスナを削除する。<br>
	 * 同じリスナが既に存在しない場合に何もせずfalseを返します。<br>
	 * @param listener 登録解除するリスナ
	 * @return 削除した場合true、削除しない場合false
	 * @throws IllegalArgumentException 引数がnullの場合
	 */
	public boolean removeCopyServiceAttributeListener(CopyServiceAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		synchronized (mCopyServiceListeners) {
			if (!mCopyServiceListeners.contains(listener)) {
				// 登録されていないリスナのためメッセージャからリスナー除去しない
				return false;
			}
			// A size of one here means the last listener is leaving, so the dispatcher
			// registration is removed before the list becomes empty.
			if (mCopyServiceListeners.size() == 1) {
				// インスタンス単位で、一回だけメッセージャーからリスナを削除します
				FunctionMessageDispatcher.getInstance().removeServiceListener();
			}
			mCopyServiceListeners.remove(listener);
			return true;
		}
	}

	/**
	 * コピーの接続状態を取得します。<br>
	 * addCopyServiceAttributeListener後のリスナ通知によって状態遷移は発生および
	 * イベント通知されます。<br>
	 * @return 接続状態
	 */
	public AsyncConnectState getAsyncConnectState() {
		return FunctionMessageDispatcher.getInstance().getAsyncConnectState();
	}

	/**
	 * コピーの状態を取得します。<br>
	 * これらの値はリスナからも取得することができます。<br>
	 * @return 取得成功時全てのコピーの状態を格納したAttributeSet
	 */
	public CopyServiceAttributeSet getAttributes() {
		return FunctionMessageDispatcher.getInstance().getCopyStatus();
	}
	/**
	 * コピーの状態を取得します。<br>
	 * これらの値はリスナからも取得することができます。<br>
	 * @param category コピーの状態を表す属性のカテゴリ
	 * @return 取得成功時属性の値,それ以外はnull
	 * @throws IllegalArgumentException 引数がnullの場合
	 */
	public CopyServiceAttribute getAttribute(Class<? extends CopyServiceAttribute> category) {
		if (category == null) {
			throw new IllegalArgumentException("category is null");
		}
		CopyServiceAttributeSet  attributes = FunctionMessageDispatcher.getInstance().getCopyStatus();
		// With no status available, every category gives null.
		if (attributes == null) {
			return null;
		}
		return attributes.get(category);
	}

	/**
	 * すべてのサポートコピーの状態を取得します。<br>
	 * @return コピーのサポート属性を表す属性のカテゴリ、収得失敗時NULL
	 * @throws CopyResponseException
	 * 		   capabilityから必要な情報（サポートしている属性タグ）が取得失敗時
	 */
	public Map<Class<? extends CopyRequestAttribute>, Object> getSupportedAttribute()
			throws CopyResponseException {
		synchronized (mLockCapability) {
			// Rebuilds the cache from fresh capability data on every call, replacing whatever the
			// lazy getters built. The returned map is the cache itself.
			mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
					FunctionMessageDispatcher.getInstance().getCopyCapability());
		}
		return mCapabilitiesMap;
	}

	/**
	 * サポートしているコピー属性のカテゴリ一覧を取得します。<br>
	 * @return 取得成功した場合コピー属性のカテゴリのSetを返します、それ以外はnull
	 * @throws CopyResponseException
	 * 		   capabilityから必要な情報（サポートしている属性タグ）が取得失敗時
	 */
	public Set<Class<? extends CopyRequestAttribute>> getSupportedAttributeCategories()
			throws CopyResponseException {
		synchronized (mLockCapability) {
			// Lazy build: the first call fetches capability data, and later calls reuse the cache
			// until getSupportedAttribute rebuilds it.
			if (mCapabilitiesMap == null) {
				mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
						FunctionMessageDispatcher.getInstance().getCopyCapability());
				// A failed build returns null and leaves the cache null, so the next call tries
				// again.
				if (mCapabilitiesMap == null) return null;
			}
			// A read-only view of the current map's keys. A later rebuild replaces the map, so a
			// view obtained earlier keeps showing the old keys.
			return Collections.unmodifiableSet(mCapabilitiesMap.keySet());
		}
	}

	/**
	 * 指定された属性カテゴリーの属性値一覧を取得します<br>
	 * 戻り値の型はgetSupportedAttributeType(...)を使用するか、すでに定義済の属性の<br>
	 * ドキュメントやものか、属性毎にキャストして安全に使用してください。<br>
	 * @param category 属性のカテゴリ
	 * @return サポートしている属性値、発見できない場合null
	 * @throws IllegalArgumentException 引数がnullの場合
	 * @throws CopyResponseException     capabilityから必要な情報でサポートしている属性タグ収得失敗時
	 */
	public Object getSupportedAttributeValues(Class<? extends CopyRequestAttribute> category)
			throws CopyResponseException {
		if (category == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		synchronized (mLockCapability) {
			if (mCapabilitiesMap == null) {
				mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
						FunctionMessageDispatcher.getInstance().getCopyCapability());
				if (mCapabilitiesMap == null) return null;
			}
			// The raw value depends on the category; a category that is not supported gives null.
			return mCapabilitiesMap.get(category);
		}
	}

	/**
	 * 指定した属性カテゴリーの属性値一覧のクラスを取得します。<br>
	 * カテゴリに値がない場合nullを返します。<br>
	 * @param category 属性のカテゴリ
	 * @return サポートしている属性値のクラスタイプ、発見できない場合null
	 * @throws IllegalArgumentException 引数がnullの場合
	 * @throws CopyResponseException     capabilityから必要な情報でサポートしている属性タグ収得失敗時
	 */
	public Class<?> getSupportedAttributeType(
			Class<? extends CopyRequestAttribute> category)
			throws CopyResponseException {
		if (category == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		synchronized (mLockCapability) {
			if (mCapabilitiesMap == null) {
				mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
						FunctionMessageDispatcher.getInstance().getCopyCapability());
				if (mCapabilitiesMap == null) return null;
			}
			Object val = mCapabilitiesMap.get(category);
			if (val == null) return null;
			// Gives the runtime class of the stored value: if it were an ArrayList,
			// ArrayList.class is returned, not List.
			return val.getClass();
		}
	}

	/**
	 * Reached from the ServiceListener registered in addCopyServiceAttributeListener. Empty change
	 * sets are dropped before any listener is called.
	 */
	private void changeCopyServiceAttributes(final CopyServiceAttributeSet attributes) {
		// Attribute変化通知
		if (attributes.size() <= 0) {
			return;
		}
		// リスナ群の呼出し
		notifyAttributeListeners(attributes);
	}
	private void notifyAttributeListeners(CopyServiceAttributeSet attributes) {
		CopyServiceAttributeListener[] array;
		synchronized (mCopyServiceListeners) {
			// Takes a snapshot so listeners run outside the lock and may add or remove listeners
			// during a callback.
			array = mCopyServiceListeners.toArray(new CopyServiceAttributeListener[mCopyServiceListeners.size()]);
		}

		if (array.length > 0) {
			// One event is built only if there is a listener, and every listener receives it.
			CopyServiceAttributeEvent event = new CopyServiceAttributeEvent(attributes);
			// ステータスの変化をリスナ群に通知
			for (CopyServiceAttributeListener listener : array) {
				listener.attributeUpdate(event);
			}
		}
	}
}
