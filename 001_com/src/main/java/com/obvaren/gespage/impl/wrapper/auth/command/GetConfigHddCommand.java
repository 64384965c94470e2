/*
 * Asks the SDK controller service for the HDD configuration by sending a fixed-action broadcast.
 * When a ResultReceiver is supplied, execute first registers a one-shot BroadcastReceiver for the
 * reply action and passes the reply's boolean RESULT on to it. Without a receiver, the request is
 * still sent but the reply is ignored.
 */
package com.obvaren.gespage.impl.wrapper.auth.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * GetConfigHddCommand クラス。 SDKコントローラサービスにHDD情報を取得する要求を発行。
 */
public class GetConfigHddCommand implements SsdkCommand
{
    /**
     * 現在のクラス名。
     */
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")
            + 1);

    /**
     * Null when built with the no-argument constructor; execute then skips registering a listener.
     */
    private final ResultReceiver mResultReceiver;

    /**
     * コンストラクタ
     */
    public GetConfigHddCommand()
    {
        mResultReceiver = null;
    }

    /**
     * コンストラクタ
     *
     * @param resultReceiver 結果通知先を指定
     */
    public GetConfigHddCommand(ResultReceiver resultReceiver)
    {
        this.mResultReceiver = resultReceiver;
    }

    /**
     * HDD情報を取得する要求を発行する。
     *
     * @param context Context
     */
    @Override
    public void execute(final Context context)
    {
        // Registration happens before sendIntent so that a fast reply cannot arrive before
        // anything is listening for it.
        if (mResultReceiver != null)
        {
            context.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context c, Intent intent)
                {
                    // A missing RESULT extra reads as false. The receiver then unregisters itself,
                    // so each execute call handles exactly one reply, and every further call
                    // registers a new receiver.
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.receiver.GET_CONFIG_HDD_RECEIVER"));
        }

        sendIntent(context);
    }

    /**
     * HDD情報を取得するIntentを生成し、SDKコントローラーサービスへ送信する。
     *
     * @param context Context
     */
    private void sendIntent(Context context)
    {
        // Sent as a plain broadcast with no receiver permission, so the action string alone
        // decides who gets it.
        Intent intent = new Intent("com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND");
        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");

        context.sendBroadcast(intent);
    }

    public interface ResultReceiver
    {
        /**
         * 結果通知応答
         *
         * @param result true：HDD有効
         * false：HDD無効
         */
        void onReceiveResult(boolean result);
    }
}
