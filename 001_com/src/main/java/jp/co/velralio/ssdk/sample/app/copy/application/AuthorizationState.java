/*
 * Keeps authorization flags for one named function and for the app itself, fed by an
 * auth-state-changed broadcast. The constructor registers the receiver at once. Listeners should
 * be registered before init, which reads the current state from the application's auth bundle and
 * notifies them. After that the receiver notifies only when a flag changes value.
 * unregisterReceiver ends the broadcast registration.
 */
package jp.co.velralio.ssdk.sample.app.copy.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;

public class AuthorizationState {
    private static final String INTENT_ACTION_SYS_NOTIFY_AUTH_STATE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

    private SmartSDKApplication mApplication;
    private String mFunctionName;
    private FuncAuthorizationChangeListener mFuncAuthorizationChangeListener;
    private volatile boolean mFunctionAuthorized;
    private String mAppName;
    private AppAuthorizationChangeListener mAppAuthorizationChangeListener;
    private volatile boolean mAppAuthorized;

    /**
     * The receiver field initializer has already run before this body, so the receiver passed here
     * is non-null.
     */
    public AuthorizationState(SmartSDKApplication application) {
        mApplication = application;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_SYS_NOTIFY_AUTH_STATE_CHANGED);
        application.registerReceiver(mAuthStateChangeReceiver, intentFilter);
    }

    public interface FuncAuthorizationChangeListener {
        void onFuncAuthorizationChange(boolean authorized);
    }

    /**
     * Only one function name and listener are kept; a later call replaces them, and the same holds
     * for the app listener.
     */
    public void registerFuncAuthorizationChangeListener(String functionName,
            FuncAuthorizationChangeListener listener) {
        mFunctionName = functionName;
        mFuncAuthorizationChangeListener = listener;
    }

    public interface AppAuthorizationChangeListener {
        void onAppAuthorizationChange(boolean authorized);
    }

    public void registerAppAuthorizationChangeListener(String appName,
            AppAuthorizationChangeListener listener) {
        mAppName = appName;
        mAppAuthorizationChangeListener = listener;
    }

    /**
     * Both flags start true. A null bundle or RESULT=false returns true without calling listeners.
     * The function flag is the boolean under the function name, false if that key is missing. The
     * app is unauthorized only if DISABLE_APP_LIST contains the app name. Example: list
     * ["x","copy"] with app name "copy" sets mAppAuthorized false, notifies false and returns
     * false.
     */
    public boolean init() {
        mFunctionAuthorized = true;
        mAppAuthorized = true;
        Bundle authState = mApplication.getAuthState();
        if ( authState == null ) {
            //認証機能ONでなければtrue
            return true;
        }
        boolean retCode = authState.getBoolean("RESULT");
        if ( !retCode ) {
            //IntentがRESULT=falseでレスポンスするときもある（エラーが発生したとき）
            return true;
        }

        if (mFunctionName != null && mFuncAuthorizationChangeListener != null) {
            mFunctionAuthorized = authState.getBoolean(mFunctionName);
            mFuncAuthorizationChangeListener.onFuncAuthorizationChange(mFunctionAuthorized);
        }

        if (mAppName != null && mAppAuthorizationChangeListener != null) {
            ArrayList<String> disableAppList = authState
                    .getStringArrayList("DISABLE_APP_LIST");
            //認証機能ONのとき、DISABLE_APP_LISTに自アプリが含まれていれば、自アプリは認可されていない。
            if (disableAppList != null && !disableAppList.isEmpty()) {
                if (disableAppList.contains(mAppName)) {
                    mAppAuthorized = false;
                } else {
                    mAppAuthorized = true;
                }
            } else {
                mAppAuthorized = true;
            }
            mAppAuthorizationChangeListener
                    .onAppAuthorizationChange(mAppAuthorized);
        }

        if (!mFunctionAuthorized || !mAppAuthorized) {
            return false;
        }

        return true;
    }

    /**
     * Intents without extras are ignored, and a listener is called only when the new value differs
     * from the stored flag.
     */
    private BroadcastReceiver mAuthStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INTENT_ACTION_SYS_NOTIFY_AUTH_STATE_CHANGED.equals(intent
                    .getAction())) {
                Bundle authState = intent.getExtras();
                if (authState == null) {
                    return;
                }

                if (mFunctionName != null
                        && mFuncAuthorizationChangeListener != null) {
                    // A missing function key reads as false. The boxed value is unboxed in the
                    // comparison below, so values are compared, not references.
                    Boolean nowAuthorized = authState
                            .getBoolean(mFunctionName);
                    if(mFunctionAuthorized != nowAuthorized) {
                        mFunctionAuthorized = nowAuthorized;
                        mFuncAuthorizationChangeListener
                        .onFuncAuthorizationChange(nowAuthorized);
                    }
                }

                if (mAppName != null && mAppAuthorizationChangeListener != null) {
                    ArrayList<String> disableAppList = authState
                            .getStringArrayList("DISABLE_APP_LIST");
                    Boolean nowAuthorized;
                    //disableAppListに自アプリが含まれていれば、自アプリは認可されていない。
                    if (disableAppList != null && !disableAppList.isEmpty()) {
                        nowAuthorized = !disableAppList.contains(mAppName);
                    } else {
                        nowAuthorized = true;
                    }
                    if(mAppAuthorized!= nowAuthorized) {
                        mAppAuthorized = nowAuthorized;
                        mAppAuthorizationChangeListener
                                .onAppAuthorizationChange(nowAuthorized);
                    }
                }
            }
        }
    };

    /**
     * Pairs with the registration in the constructor. Android throws IllegalArgumentException if
     * the receiver is not registered, so a second call fails.
     */
    public void unregisterReceiver() {
        mApplication.unregisterReceiver(mAuthStateChangeReceiver);
    }
}
