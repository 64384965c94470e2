/*
 * Abstract base activity that records itself with the activity manager singleton in onCreate and
 * onStart, and registers with the application object when that object is a GespageApplication.
 * Subclasses inherit handles to shared data-access singletons read when the activity is
 * constructed. They also get a helper that shows the stored icon in a banner view, and a builder
 * for a link-request intent that names a copy application as the target and this activity as the
 * source.
 */
package com.obvaren.gespage.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.manager.GespageActivityManager;

public abstract class AGespageActivity extends Activity {
	/**
	 * The package and activity name defaults are static and non-final, so
	 * getCopyAppLinkRequestIntent can overwrite them from device parameters; an override then
	 * holds for every later call from any subclass instance.
	 */
	protected static String PKG_COPY_APP_PACKAGE = "jp.co.velralio.advop.smartcopy";
	protected final static String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
	protected final static String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
	protected static String PKG_COPY_APP_ACTIVITY = "jp.co.velralio.advop.smartcopy.ui.MainActivity";
	protected String className = getClass().getSimpleName();
	
	/**
	 * Field initializers run at construction, before onCreate, so each activity instance reads
	 * these singleton getters once and keeps the results.
	 */
	protected final DataAccessCenter dac = DataAccessCenter.getInstance();
	protected final DevParam devParam = dac.getDevParam();
	protected final JobCenter jc = dac.getJobCenter();
	
	protected final GpUser gpUser = dac.getGpUser();
	protected final SrvParam srvParam = dac.getSrvParam();
	protected final CocadClientService ccs = dac.getCocadClientService();
	
	private GespageActivityManager gespageActivityManager = GespageActivityManager.getInstance();
	
	/**
	 * Builds three intents: a target naming the copy application, a source naming this concrete
	 * activity, and an outer request that carries both plus this package name and the product id
	 * as extras.
	 */
	protected Intent getCopyAppLinkRequestIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// A null parameter leaves the static field as it was, which may be an earlier override
		// rather than the default.
		String copyApp = devParam.getDevParamByKey("copy_app_package");
		if (copyApp != null){
			PKG_COPY_APP_PACKAGE = copyApp;
		}
		String copyAppAct = devParam.getDevParamByKey("copy_app_activity");
		if (copyAppAct != null){
			PKG_COPY_APP_ACTIVITY = copyAppAct;
		}
		
		Logs.info(className, "getCopyAppLinkRequestIntent", "we will run copy app with package " + PKG_COPY_APP_PACKAGE + " and activity " + PKG_COPY_APP_ACTIVITY);
		
		intent.setClassName(PKG_COPY_APP_PACKAGE, 
				                PKG_COPY_APP_ACTIVITY);
		Intent sourceIntent = new Intent(Intent.ACTION_MAIN);
		// Uses the runtime subclass, not this abstract class, so the source intent points back at
		// the screen actually running.
		sourceIntent.setClassName(this.getPackageName(), getClass().getCanonicalName());
		Intent linkRequestIntent = new Intent();
		linkRequestIntent.setAction( "jp.co.velralio.isdk.sdkservice.system.REQ_START_LINK_ACTIVITY" );
		linkRequestIntent.putExtra( "PACKAGE_NAME", getPackageName() );
		linkRequestIntent.putExtra( "ID", GespageApplication.getProductId() );
		linkRequestIntent.putExtra( "INTENT", intent );
		linkRequestIntent.putExtra( "SOURCE_INTENT", sourceIntent );
		return linkRequestIntent;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager and application see this activity before super.onCreate runs.
        this.gespageActivityManager.setCurrentActivity(this);
        
		Application app = getApplication();
		// Any other Application type is only logged, and creation continues.
		if (app instanceof GespageApplication) {
			((GespageApplication) app).registerMainActivity(
					this);
		} else {
			Logs.error(className, "onCreate",
					"Unable to register main activity because of " + app + "'s type.");
		}
		
		super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
    	// A Throwable from here or from super.onStart is logged and not rethrown; if
    	// setCurrentActivity throws, super.onStart is skipped.
    	try{
	        this.gespageActivityManager.setCurrentActivity(this);
	        super.onStart();
    	}
        catch(Throwable e){
        	Logs.error(className, "onStart", e.getMessage());
        }
    }

    protected void applyLogo(){
		// A subclass layout without the banner id yields null, and then nothing is shown and
		// nothing is logged as an error.
		ImageView mView = (ImageView)findViewById(R.id.banner);
		Logs.info(className, "applyLogo","applyLogo");
		if( mView != null ){
				DataAccessCenter dac = DataAccessCenter.getInstance();
				dac.getDevParam();
					if (dac.getIcon() != null){
						mView.setImageBitmap(dac.getIcon());
						mView.setCropToPadding(true);
					} else {
						Logs.error(className, "applyLogo",
						"We are unable to display logo");
					}
		}
	}
	
	protected void onRestart() {
		// Same pattern as onStart: failures in super.onRestart are logged and swallowed.
		try{
			super.onRestart();
		} catch(Throwable e){
			Logs.error(className, "onRestart", e.getMessage());
		}
	}
}
