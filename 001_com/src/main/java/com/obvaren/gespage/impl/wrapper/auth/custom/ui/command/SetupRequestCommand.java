/*
 * Sends the app the server address, port and SSL choice taken from a SetupRequestInput and, when a
 * ResultReceiver is given, reports the boolean answer back to it. execute registers a one-time
 * listener for the reply before broadcasting the request, so a fast reply is not missed.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.SetupRequestInput;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class SetupRequestCommand implements SsdkCommand{
	
	
	private String className;
	
	private final SetupRequestInput mInput;
    private final ResultReceiver mResultReceiver;

    public SetupRequestCommand(SetupRequestInput input) {
    	className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        this.mInput = input;
        this.mResultReceiver = null;
    }
    
    public SetupRequestCommand(SetupRequestInput input, ResultReceiver resultReceiver) {
    	className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        this.mInput = input;
        this.mResultReceiver = resultReceiver;
    }
    
	@Override
	public void execute(final Context context) {
		if (mResultReceiver != null) {
        	IntentFilter filter = new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SETUP_REQUEST_RECEIVER");
        	// The receiver unregisters itself after the first reply, so each execute reports at
        	// most one result; a reply without a RESULT extra counts as false.
        	BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    context.unregisterReceiver(this);
                }
        	};
        	// From Android 13 (TIRAMISU) a registration can carry an export flag;
        	// RECEIVER_NOT_EXPORTED stops other apps from delivering the reply.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        	} else {
        		context.registerReceiver(receiver, filter);
        	}
        }
        sendIntent(context);

	}
	
	  private void sendIntent(Context context) {
	        Intent intent = new Intent("com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND");
	        intent.putExtra("GESPAGE_SERVER_IP", mInput.getServerIP());
	        intent.putExtra("GESPAGE_SERVER_PORT", mInput.getServerPort());
	        intent.putExtra("GESPAGE_SSL", mInput.isSsl());
	        // Restricting the request to this app's package keeps it away from receivers in other
	        // apps.
	        intent.setPackage(context.getPackageName());
	        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
	        context.sendBroadcast(intent);
	    }

	    public static interface ResultReceiver {
	         void onReceiveResult(boolean result);
	    }

}
