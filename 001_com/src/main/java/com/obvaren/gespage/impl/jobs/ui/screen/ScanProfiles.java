/*
 * Shows the scan profile list, lets the user pick one, and starts a scan from it. A tap on a row
 * stores the chosen profile oid in the shared AdvScanCenter and, if no copy session is open yet,
 * asks the Cocad client to open one. The answer comes back through fireEvent, which marks the
 * session open. The basic scan button starts and binds JobService, then a background task waits
 * for the binder and sends a job start event to its state machine. The advanced scan and billing
 * buttons open sub-screens, and onActivityResult reloads this screen when either returns RESULT_OK
 * with request code 0.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Counter;
import com.obvaren.gespage.impl.data.AdvScan;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.app.scan.application.ScanSampleApplication;
import jp.co.velralio.ssdk.sample.app.scan.service.JobService;
import jp.co.velralio.ssdk.sample.app.scan.service.ScanStateMachine;

public class ScanProfiles extends AGespageActivity implements ICocadWebService
{
	/**
	 * Inflated in buildScanProfilesScreen only to reach Resources; updateBillingCodeVisibility
	 * reads it too, so it must be set before that call.
	 */
	private View subView;
	private TextView costPerScannedPageTextView;
	private TextView walletTextView;

	/**
	 * Empty result Intent handed to setResult each time a profile is picked.
	 */
	Intent intent;
	private ListView listView;

	private ArrayAdapter<AdvScan> adapter = null;

	/**
	 * Read from dac when the activity object is constructed, before onCreate; the selected profile
	 * oid lives here and is shared with the scan buttons.
	 */
	private final AdvScanCenter scanProfileCenter = dac.getAdvScanCenter();

	/**
	 * Created at the end of onCreate, so it exists before any button click can reach
	 * bindJobService.
	 */
	private ServiceConnection mJobServiceConn = null;

	/**
	 * Set only by onServiceConnected and cleared on disconnect or unbind; a non-null value means
	 * the service is bound and usable.
	 */
	private JobService mJobServiceBinder;

	/**
	 * Binds Job service.
	 */
	private void bindJobService() {
		Logs.info(className, "bindJobService","start.... mJobServiceConn = "+mJobServiceConn);
		// Skips a second bind while a binder is already held; BIND_AUTO_CREATE creates the service
		// if it is not running.
		if (mJobServiceBinder == null) {
			Logs.debug(className, "bindJobService","we will instantiate job service from IoC");
			bindService(new Intent(this, JobService.class), mJobServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds job service.
	 */
	private void unbindJobService() {
		// onServiceConnected is the only place that sets the binder, so before it runs there is
		// nothing to unbind.
		if (mJobServiceBinder != null) {
			Logs.debug(className, "unbindJobService", "we will unbind job service");
			unbindService(mJobServiceConn);
			mJobServiceBinder = null;
		}
	}

	/**
	 * Stops Job service.
	 */
	public void stopJobService(){
		if (mJobServiceBinder != null) {
			Logs.debug(className, "stopJobService", "we will stop job service");
			// Runs before unbindJobService because that call nulls the binder reference this line
			// needs.
			mJobServiceBinder.clearStateMachine();
			unbindJobService();
			stopService(new Intent(this, JobService.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_profiles);
		Logs.info(className, "onCreate","create ScanProfiles activity");
		// Returned through setResult when a profile is picked; it carries no extras.
		intent = new Intent();


		List<AdvScan> advScanList = scanProfileCenter.getAdvScanList();
		adapter = new ScanProfileListViewAdapter(this, R.layout.scan_profiles_row,	advScanList);
		adapter.notifyDataSetChanged();
		listView = (ListView) findViewById(R.id.scanProfileListView);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		listView.requestLayout();
		// Picking a row stores that profile's oid, then updateUI may open a copy session on the
		// server.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Logs.info(className, "onItemClick","position: "+position+" id: "+id);
					Object object = adapter.getItem(position);
					Logs.info(className, "onItemClick","scan profile: "+object);
					if(object instanceof AdvScan){
						AdvScan advScan = (AdvScan)object;
						// Rows that are not AdvScan leave the current selection unchanged.
						scanProfileCenter.setScanProfileOid(advScan.getOid());	
					}
					// Redraws the rows after the selected oid changes.
					adapter.notifyDataSetChanged();
					Logs.info(className, "onItemClick","updateUI");
					updateUI();
				}

			});

		buildScanProfilesScreen();

		// Delivered on the main thread; the binder it stores is polled from a background thread by
		// waitJobServiceBinder.
		mJobServiceConn = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					Logs.debug(ScanProfiles.this.className, "onServiceConnected", "JobService.onServiceConnected(" + className + ", " + service + ")");
					mJobServiceBinder = ((JobService.ServiceBinder) service).getService();
				}

				public void onServiceDisconnected(ComponentName className) {
					Logs.debug(ScanProfiles.this.className,"onServiceDisconnected", "JobService.onServiceDisconnected(" + className + ")");
					mJobServiceBinder = null;
				}
			};
	}
	private void updateUI(){
		dipslayJobsScreen();
	}
	@Override
	public void fireEvent(CocadWebServiceName event, Map map) {
		Logs.info(className, "fireEvent","event: "+event+" map: "+map );
		if(map != null){
			// ret_code arrives as a String in the map, so a missing or non-numeric value makes
			// parseInt throw NumberFormatException.
			int retCode = Integer.parseInt((String) map.get("ret_code"));
			if(event == CocadWebServiceName.ADVANCE_SCAN_LIST ){
				fireScanProfileListEvent(retCode, map);
			} else if (event == CocadWebServiceName.COPY_SESSION && JSONReturnCode.OK.getValue() == retCode) {
				dac.getCopy().setCopySessionOpened(true);
			}
		}else{
			Logs.info(className, "fireEvent", "Show Error Screen");
		}

	}
	private void fireScanProfileListEvent(int retCode, Map map){
		if(map != null && map.containsKey("adv_scans")){
			Logs.info(className, "fireScanProfileEvent","returned code from json body: " + retCode+", map = "+map);
			// NO_CONTENT counts as success here, so an empty profile list still reloads the
			// screen.
			if (JSONReturnCode.OK.getValue() == retCode || JSONReturnCode.NO_CONTENT.getValue() == retCode){ 
				// reload current UI instead of parsing again the map
				Logs.info(className, "fireScanProfileEvent", "We want to reload current UI instead of parsing again the map");
				// Restarting the activity rebuilds the list from scanProfileCenter, which holds
				// the new profiles.
				reloadUI();
			}else{
				Logs.error(className, "fireScanProfileEvent","returned code from json body: " + retCode);
			}

		}else{
			Logs.error(className, "fireScanProfileEvent","Unable to parse map "+map);
		}	
	}
	private void reloadUI(){
		Logs.info(className, "reloadUI", "finish activity and start new one");
		// Reuses the launching Intent so the restarted screen gets the same extras; the added
		// flags suppress the transition animation and bring an existing instance to the front.
		final Intent intent = getIntent();  
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);  
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		finish();  
		startActivity(intent); 
	}

	private void dipslayJobsScreen(){
		// Sets the result the caller sees when this screen finishes; it does not finish the
		// activity.
		setResult(RESULT_OK, intent);
		// Opens the session at most once while the flag is false; the flag becomes true only when
		// fireEvent gets an OK COPY_SESSION reply.
		if(!dac.getCopy().isCopySessionOpened()){
			Logs.info(className, "ok.onClick","call open copy session");
			callOpenCopySessionFromCocad();
		}
		Logs.info(className, "ok.onClick","finish ScanProfiles activity");
	}

	private void callOpenCopySessionFromCocad(){
		CocadClientService ccs = dac.getCocadClientService();
		Logs.info(className, "callOpenCopySessionFromCocad",  "call openCopySession");
		// Passes this activity as the ICocadWebService listener, so the reply comes back through
		// fireEvent.
		ccs.openCopySession(this);
	}

	private void buildScanProfilesScreen()
	{
		Logs.info(className, "buildScanProfilesScreen","user: "+gpUser +" srvParam: "+srvParam+" jc: "+jc);
		TextView usernameTextViewID = (TextView) findViewById(R.id.userNameTextViewID);
		usernameTextViewID.setText(gpUser.getDisplayName());
		Logs.info(className, "buildScanProfilesScreen","usernameTextViewID: "+usernameTextViewID.getText());

		costPerScannedPageTextView = (TextView) findViewById(R.id.costPerScannedPage);
		subView = LayoutInflater.from(this).inflate(R.layout.scan_profiles, null);
		Resources res = subView.getResources();
		String msgCost = "";

		// When there is no copy object or no SCAN_any counter, msgCost stays empty and the cost
		// line is blank.
		if (dac.getCopy() != null)
			{
				Counter cntr = dac.getCopy().getCountByKey("SCAN_any");
				String priceco = "";

				// The counter price is scaled by the server price scale and formatted with the
				// server decimal count before it goes into the cost string with the currency code.
				if (cntr != null)
					{
						priceco = UtilsMaths.toFixedStringFloat(
								  UtilsMaths.getScaledPrice(cntr.getPrice(), srvParam.getPriceScale()), srvParam.getNumberOfDecimal()
							  );
						Logs.info(className, "buildScanProfilesScreen", "scan price is " + priceco);
						msgCost = res.getString(
								  R.string.cost_per_scanned_page, priceco,
								  srvParam.getMoneyCode());
					}
				else
					Logs.error(className, "buildScanProfilesScreen", "Unable to find counter with key SCAN_any");

				
				Logs.debug(className, "buildScanProfilesScreen","price grid is " +dac.getCopy().getSpecificPriceCopyFormat());
				
			}
		costPerScannedPageTextView.setText(msgCost);

		walletTextView = (TextView) findViewById(R.id.walletTextViewID);
		// Only limited users see a wallet balance, scaled and formatted like the scan price; other
		// users get an empty field.
		if (gpUser.isLimited())
			{
				String walletStrTr = UtilsMaths.toFixedStringFloat(
						UtilsMaths.getScaledPrice(gpUser.getUserCredit(), srvParam.getPriceScale()), srvParam.getNumberOfDecimal());
				String walletStr = walletStrTr + " " + srvParam.getMoneyCode();

				walletTextView.setText(walletStr);
			}
		else
			{
				walletTextView.setText("");
			}
		Logs.debug(className, "buildScanProfilesScreen", "We will then build scan profile list view.");
		AccCenter accCenter = dac.getAccCenter();
		// Must run after subView is assigned above, because it reads resources through subView.
		updateBillingCodeVisibility(gpUser, accCenter.getSelectedAcc());

		TextView colorOrBWView = (TextView) findViewById(R.id.colorOrBW);
		if (colorOrBWView != null)
			{
				colorOrBWView.setText((devParam.isAdvScanDefaultToColor()) ? res.getString(R.string.color) : res.getString(R.string.bw));
			}

		TextView singleOrDuplexView = (TextView) findViewById(R.id.singleOrDuplex);
		if (singleOrDuplexView != null)
			{
				singleOrDuplexView.setText((devParam.isAdvScanDefaultToSingle()) ? res.getString(R.string.simplex): res.getString(R.string.duplex));
			}

		TextView resolutionView = (TextView) findViewById(R.id.resolution);
		if (resolutionView != null)
			{
				resolutionView.setText(res.getString(R.string.qty_unity, 
								devParam.getAdvScanResolution(), "dpi" ));
			}

		buildReturnButton(); // build page back button
		buildImageButtonListeners(); // build scan buttons

		TextView textHeaderID = (TextView) findViewById(R.id.textHeaderID);
		if (textHeaderID != null)
			{
				String scanStr = res.getString(R.string.scan_verb);
				// Upper-cases only the first character using the server locale, so "scan" becomes
				// "Scan".
				String capitalized =
					scanStr.substring(0, 1).toUpperCase(srvParam.getJavaUtilLocaleObject()) +
					scanStr.substring(1);
				textHeaderID.setText(capitalized);
			}

	}

	protected void buildImageButtonListeners()
	{
		View imageButton = (View) findViewById(R.id.basicScan);
		View actImageButton = (View) findViewById(R.id.activity);

		imageButton.setOnClickListener(
								   new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Perform action on click
				Logs.info(className, "buildImageButtonListeners","basic Scan clicked");
				// Both scan buttons refuse to start until a profile has been picked and the list
				// is non-empty, and they show the reason in red in the header.
				Integer gsp = scanProfileCenter.getScanProfileOid();
				if (gsp == null){
					setMsg(getResources().getString(R.string.choose_one_scan_profile),R.color.font_red_color);
					return;
				}
				List<AdvScan> advScanList = scanProfileCenter.getAdvScanList();
				if( advScanList.isEmpty()) {
					setMsg(getResources().getString(R.string.no_advscan),R.color.font_red_color);
					return;
				}
				try {
					onBasicScan();
				} catch (Throwable e) {
					Logs.error(className, "buildImageButtonListeners","basic scan error " + e.getMessage());
				}
			}
		});
		// The billing button is shown only when accounting is active for the user; it opens
		// BillingCode with request code 0, which onActivityResult handles.
		if (gpUser.isIsAccActive())
			{
				final Intent SubScreenIntent = new Intent(this, BillingCode.class);
				actImageButton.setVisibility(View.VISIBLE);
				actImageButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The same request code 0 is used for ScanOptions, so onActivityResult
							// cannot tell the two sub-screens apart.
							ScanProfiles.this.startActivityForResult(SubScreenIntent, 
													 0);
						}
					});
			}
		else
			actImageButton.setVisibility(View.GONE);

		imageButton = (View) findViewById(R.id.advancedScan);
		final Intent scanOptions = new Intent(this,
								ScanOptions.class);

		imageButton.setOnClickListener(
								   new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Perform action on click
				Logs.info(className, "buildImageButtonListeners",
							  "Advanced Scan clicked. scan profile oid = "+
							  scanProfileCenter.getScanProfileOid());
				Integer gsp = scanProfileCenter.getScanProfileOid();
				if (gsp == null){
					setMsg(getResources().getString(R.string.choose_one_scan_profile),R.color.font_red_color);
					return;
				}
				List<AdvScan> advScanList = scanProfileCenter.getAdvScanList();
				if( advScanList.isEmpty()) {
					setMsg(getResources().getString(R.string.no_advscan),R.color.font_red_color);
					return;
				}

				try
					{
						// Errors from the launch are logged and the click is dropped, so the user
						// stays on this screen.
						startActivityForResult(scanOptions, //starting subscreen here
							0);
					}
				catch (Throwable e)
					{
						Logs.error(
							className, "buildImageButtonListeners",
							"unable to display " + String.valueOf(scanOptions) +
							" " + e.getMessage());
					}

			}
		});
	}


	/**
	 * 
	 * @param msg the msg to set in dispay
	 * @param color int value of color
	 */
	private void setMsg(String msg, int color){
		TextView textHeaderID = (TextView) findViewById(R.id.textHeaderID);
		// The header doubles as the message area; the message and color replace the capitalized
		// title until the screen is rebuilt.
		if (textHeaderID != null){
			textHeaderID.setText(msg);
			textHeaderID.setBackgroundColor(getResources().getColor(color));
		}else{
			Logs.error(className, "setErrorMsg","text header is null. Unable to display error msg "+msg);
		}


	}

	private void buildReturnButton()
	{
		ImageButton returnButton = (ImageButton) findViewById(R.id.returnToWelcome);
		if (returnButton == null)
			{
				Logs.error(className, "buildReturnButton","unable to instantiate returnToWelcome button");
			}
		else if (!devParam.isPageHomeActive())
			{
				returnButton.setVisibility(View.GONE);
			}
		else
			{
				// Shown only when the device parameters enable the home page; otherwise the button
				// is hidden and has no listener.
				final Intent SubScreenIntent = new Intent(this, AdvancedWelcome.class);
				returnButton.setOnClickListener(
										new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Logs.debug(className, "buildReturnButton", "we will return to welcome page.");
						startActivity(SubScreenIntent); //starting subscreen here
					}
				});
			}
	}

	private void updateBillingCodeVisibility(GpUser gpUser, String accName)
	{
		TextView selectedBillingCodeTextView = (TextView) findViewById(R.id.selectedBillingCodeID);
		ImageView actImageButton = (ImageView) findViewById(R.id.activity);

		// Keeps the formatted billing label from showing the text "null" when no account is
		// selected.
		if (accName == null)
			accName = "";

		if (selectedBillingCodeTextView != null)
			{

				String filledString = subView.getResources().getString(R.string.which_billing_account, accName);
				selectedBillingCodeTextView.setText(filledString);

				// Label and activity button follow the same accounting flag, so both are visible
				// or both are gone.
				int billingCodeVisibility = (gpUser.isIsAccActive()) ? View.VISIBLE : View.GONE;
				selectedBillingCodeTextView.setVisibility(billingCodeVisibility);
			}
		if (actImageButton != null)
			actImageButton.setVisibility((gpUser.isIsAccActive()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * launch basic scan service
	 */
	private void onBasicScan() {
		Logs.info(className, "onBasicScan", "-------- onBasicScan function. We shall invoke basic scan. ");
		((ScanSampleApplication)getApplication()).setWinShowing(true);
		// Scan output from this path is stored with a .pdf extension.
		dac.getDevParam().setScanUploadfileExtension(".pdf");
		// Started before binding so the service keeps running after unbindJobService; only
		// stopJobService stops it.
		startService(new Intent(this, JobService.class));
		bindJobService();
		//        Creating an async task, and run/start the start job event.  
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// wait a short time until the mJobServiceBinder is initialized and its StateMachine available
				waitJobServiceBinder();
				if (mJobServiceBinder!=null) {
					Logs.info(className, "onBasicScan", "-------- onBasicScan function. We shall start scan job. ");
					mJobServiceBinder.getStateMachine().procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START, this);
				}
				return null;
			}

		}.execute();			
	}
	/**
	 * wait a short time until the mJobServiceBinder is initialized in the bindService operation.
	 */
	private void waitJobServiceBinder(){
		// Counts down once per 100 ms sleep; starting at 30 it ends after at most 30 sleeps, about
		// 3 seconds, even if the service never connects.
		int delay = 30; // 30 iterations
		while(true){
			if (mJobServiceBinder != null && mJobServiceBinder.getStateMachine()!=null)
				break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace(System.err);
				Logs.debug(className, "waitJobServiceBinder",e.toString());
			}
			// Trace: 30 becomes 29 after the first sleep, and after the thirtieth sleep it reaches
			// 0 and the loop ends; an interrupted sleep still counts as one step.
			delay = (delay > 0) ? delay - 1 : 0;
			if(delay <= 0)
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data)
	{
		// Any RESULT_OK under request code 0 shows the selected account name, then rebuilds the
		// screen.
		if (requestCode == 0 && resultCode == RESULT_OK)
			{
				AccCenter accCenter = dac.getAccCenter();

				TextView selectedBillingCodeTextView = (TextView) findViewById(R.id.selectedBillingCodeID);
				selectedBillingCodeTextView.setVisibility(View.VISIBLE);
				selectedBillingCodeTextView.setText(accCenter.getSelectedAcc());

				reloadUI();
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds without stopping, so a started JobService keeps running after the screen is
		// destroyed.
		unbindJobService();
	}

}
