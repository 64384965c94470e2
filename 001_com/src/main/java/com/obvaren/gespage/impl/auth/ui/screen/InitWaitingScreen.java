/*
 * Waits for the connection parameters needed to reach the Gespage server and then starts that
 * connection. On start, if the Cocad client service already has parameters, the Cocad initializer
 * is prepared at once; otherwise a DALP file is parsed asynchronously when the HDD is available,
 * waiting on an HDD availability broadcast first if it is not. When parsing reports completion,
 * the initializer is prepared if parameters are now set; otherwise a properties file on the HDD is
 * loaded, and if that file is absent the setup screen is requested. Two taps each on header and
 * footer also request setup, through the base screen.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.dalpparse.DalpParseLogic;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.wrapper.auth.command.GetConfigHddCommand;
import com.obvaren.gespage.manager.SystemManager;

import java.io.File;

public class InitWaitingScreen extends AbstractScreen {

	/*************************
	 * 		VARIABLES
	 *************************/
	private final Context mContext;
    /**
     * Hides the inherited className field with the same value.
     */
    private String className = this.getClass().getSimpleName();
    /**
     * Replaced by a new parser each time a parse is started.
     */
    private  DalpParseLogic mDalpParseLogic = null;
	private CocadInitializer mCocadInitializer;

	public InitWaitingScreen(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View createView(Object screenId) {

		Logs.info(className, "createView", this.getClass().getSimpleName() + "#" + "createView");
		// Create view using inflater
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View subView = inflater.inflate(R.layout.waiting, null);
        final TextView textHeader = (TextView) subView.findViewById(R.id.headerId);

        applyLogo(subView);
        TextView footerText = (TextView) subView.findViewById(R.id.versionTextViewID);

        // Header and footer each need at least two taps before the setup screen is requested.
        setHeaderFooterListener(textHeader, footerText);

		return attachSubView(subView);
	}

	@Override
	public void onStart() {
        Logs.info(className, "onStart", this.getClass().getSimpleName() + "#" + "onStart");

        // Created once and reused when the screen starts again.
        if (mCocadInitializer == null) {
            mCocadInitializer = new CocadInitializer();
        }

        // Registered before any parse is started, so the completion broadcast cannot arrive before
        // there is a receiver for it; unregistered in onStop.
        mContext.registerReceiver(mDalpParseBroadcastReceiver, new IntentFilter("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED"));

        if (DataAccessCenter.getInstance().getCocadClientService().isParameterSetted()) {
			Toast.makeText(mContext, "Waiting : Network parameters found. Initialize connection with Gespage server", Toast.LENGTH_SHORT).show();
			Logs.info(className, "onStart", "network parameters setted, call cocad to init dialog with gespage");
			mCocadInitializer.prepare(mContext);
		} else {
			Toast.makeText(mContext, "Waiting : Network parameters not found. Trying to read properties file on hdd", Toast.LENGTH_SHORT).show();
			Logs.info(className, "onStart", "network parameters not setted, check dalp or property file on hdd");
			if (!SystemManager.getInstance().isHddAvailable()) {
				Toast.makeText(mContext, "Waiting : HDD not available. Waiting for hdd availability...", Toast.LENGTH_SHORT).show();
				Logs.info(className, "onStart", "hdd not available yet. register to hdd availability intent");
				// This receiver stays registered until a broadcast reports the HDD available.
				mContext.registerReceiver(mHDDAvailabilityReceiver, new IntentFilter("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY"));
			} else {
				Toast.makeText(mContext, "Waiting : properties file found on hdd. Waiting for reading the file...", Toast.LENGTH_SHORT).show();
				Logs.info(className, "onStart", "hdd is available. start async dalp parser task");
				mDalpParseLogic = new DalpParseLogic(mContext.getPackageName());
				mDalpParseLogic.asyncLoadFromFile(mContext);
			}
		}
		// The base onStart runs last, starting the home watcher and resetting both tap counters.
		super.onStart();
	}

	@Override
	public void onStop() {
        Logs.info(className, "onStop", this.getClass().getSimpleName() + "#" + "onStop");
        mContext.unregisterReceiver(mDalpParseBroadcastReceiver); 
		super.onStop();
	}

	/********************************************************************************************************************
	 * Broadcast receiver of received DALP file parse completed
	 ********************************************************************************************************************/
    private BroadcastReceiver mDalpParseBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logs.info(className, "onReceive", "mDalpParseBroadcastReceiver received [" + intent.getAction() + "]");
			if ("com.obvaren.gespage.app.ACTION_SEND_DALP_FILE_PARSED".equals(intent.getAction())) {
				// Parsing has finished but the Cocad parameters are still unset, so the DALP file
				// gave none and the HDD properties file is tried next.
				if (!DataAccessCenter.getInstance().getCocadClientService().isParameterSetted()) { // if cocad parms are not set
					Logs.info(className, "onReceive", "dalp not found, check property file on HDD instead");
					getParametersOnHdd();
				} else {
					Logs.info(className, "onReceive", "dalp found, mCocadInitializer.prepare");
					mCocadInitializer.prepare(mContext);
				}
			}
		}
	};

	/********************************************************************************************************************
	 * Broadcast receiver of received HDD availability (can be used for DALP parse logic)
	 ********************************************************************************************************************/
    private BroadcastReceiver mHDDAvailabilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
			Logs.info(className, "onReceive", "mHDDAvailabilityReceiver received [" + intent.getAction() + "]");

			final String action = intent.getAction();
			Logs.info(className, "onReceive", "received( " + action + ")");

			if ("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY".equals(intent.getAction())) {
				// A missing extra counts as unavailable; only a true value starts the parse and
				// unregisters this receiver, so broadcasts reporting false keep it waiting.
				if (intent.getBooleanExtra("HDD_AVAILABLE", false)) {
					mDalpParseLogic = new DalpParseLogic(mContext.getPackageName());
					mDalpParseLogic.asyncLoadFromFile(mContext);
					mContext.unregisterReceiver(mHDDAvailabilityReceiver);
				}
			}
        }
    };

	private void getParametersOnHdd() {
		// For a package name p, the file checked is /mnt/hdd/p/GespageSetupFile.properties.
		final File file = new File("/mnt/hdd/" + mContext.getPackageName() + "/GespageSetupFile.properties"); // properties file on HDD

		Logs.info(className, "getParametersOnHdd", "test if property file exist : " + file.getName());

		// Test if property file exists
		if (file.exists()) {
			try {
				Logs.info(className, "getParametersOnHdd", "property file exists : call GetConfigHddCommand execute");
				// The command's result is only logged; nothing more happens on this screen either
				// way.
				GetConfigHddCommand getConfigHddCommand = new GetConfigHddCommand(new GetConfigHddCommand.ResultReceiver() {
					@Override
					public void onReceiveResult(boolean result) {
						Logs.info(className, "onReceiveResult", "Get config from hdd result: " + result);
					}
				});
				getConfigHddCommand.execute(mContext);
			} catch (Exception e) {
				// Any exception from building or running the command is logged and swallowed, and
				// the screen keeps waiting.
				Logs.error(className, "getParametersOnHdd", "Could not get settings for gespage, exception : " + e.getMessage());
			}
		} else {
			Logs.info(className, "getParametersOnHdd", "Property file does not exists : broadcast request to show setup screen");
			// The same broadcast that the header and footer taps send, asking for the setup
			// screen.
			Intent showSetup = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			showSetup.putExtra("SCREEN_KIND", ScreenKind.SETUP);
			Logs.info(className, "getParametersOnHdd", "send (" + showSetup.getAction() + ") kind: " + ScreenKind.SETUP.toString());
			mContext.sendBroadcast(showSetup);
		}
	}
}
