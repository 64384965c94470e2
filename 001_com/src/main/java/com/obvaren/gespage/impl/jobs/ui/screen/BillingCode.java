/*
 * Lets the user pick a billing code from a paged, filterable list fetched from the CoCAD web
 * service, then opens a copy session and passes the user's credentials to the device login screen.
 * onCreate shows the current or last-used code and binds the list, search, reset and arrow
 * controls. Those controls update the filter and offset in the shared AccCenter and call
 * getAccCodes with this activity as listener. fireEvent routes the replies: an ACC_CODES success
 * stores the codes and restarts the screen, and a COPY_SESSION reply builds the user's device
 * permissions and broadcasts a login request.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.DocumentServerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.FaxPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.ScannerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.SdkjApplicationPermission;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BillingCode extends AGespageActivity implements ICocadWebService{

	/**
	 * Result intent created in onCreate and passed to setResult when a code is chosen; no extras
	 * are put on it.
	 */
	Intent intent;
	/**
	 * Adapter over the AccCenter activity list, built in onCreate and refilled by
	 * callAccListFromCocad.
	 */
	private BillingCodeListViewAdapter adapter = null;
	/**
	 * Shared billing-code state (selected code, filter, offset, page counts), fetched from dac so
	 * it outlives the restarts done by reloadUI.
	 */
	private final AccCenter accCenter = dac.getAccCenter();
	/**
	 * Button showing the selected code; it is looked up again before each use.
	 */
	private Button selectedBillingCode;

	/**
	 * Device parameters; here only isPageHomeActive is read, to choose where onStart sends the
	 * user.
	 */
	private final DevParam DP = dac.getDevParam();

	/**
	 * Runs on every start, not just creation, so a user whose account mode is off is sent away
	 * even when the screen is resumed. The activity finishes, and the home screen opens when the
	 * home page is active, otherwise the pending job list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logs.info(className, "onStart", "We try to find when this screen is displayed. user = " + gpUser);
		if (!gpUser.isIsAccActive()) {
			Logs.info(className, "onStart", "we want to quit this screen because activity is not used.");
			//here we want to destroy this screen because, bc is not used.
			finish();
			if (DP.isPageHomeActive()) {
				startActivity(new Intent(this, AdvancedWelcome.class));
			} else {
				startActivity(new Intent(this, PendingJob.class));
			}
		}
	}

	/**
	 * Clicking the selected-code button reselects its own text, so the code shown there can still
	 * be chosen after the user filters or pages away. updateUI then replaces this listener and,
	 * for a nonblank code, closes the screen; with blank button text nothing is chosen and the
	 * screen stays.
	 */
	private void buildCurrentAccButton(final BillingCodeListViewAdapter adapter) {
		final Button currentAccButton = (Button) findViewById(R.id.selectedBillingCode);
		currentAccButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				accCenter.setSelectedAcc(currentAccButton.getText().toString());
				adapter.notifyDataSetChanged();
				// update ui
				Logs.info(className, "onItemClick", "updateUI");
				updateUI();

			}
		});
	}

	/**
	 * Builds the screen in a fixed order: leave early if account mode is off, show the selected
	 * code, bind the list and its controls, then draw the paginator and the logo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (gpUser != null && !gpUser.isIsAccActive()) {
			Logs.warning(className, "onCreate", "we want to quit current screen.");
			//here we want to destroy this screen because, bc is not used.
			finish();
			// Returning here skips setContentView, so none of the views below are looked up for a
			// screen that is already finishing.
			return;
		}

		/* STEP 1 : SET CONTENT VIEW */
		setContentView(R.layout.billing_code);

		Logs.info(className, "onCreate", "create BillingCode activity");

		// send information to parent
		intent = new Intent();
		
		// A code already chosen in AccCenter wins. Otherwise the user's last used code is shown
		// and also made the selected one, so the list highlights it. If both are blank, the button
		// keeps its layout text and nothing is selected.
		if (StringUtils.isBlank(accCenter.getSelectedAcc())) { 
			Logs.info(className, "onCreate", "selectedAcc is blank");

			// no selected acc yet, fall back on the last one used by the user
			String lastActivityUsedFromCache = gpUser.getAccLast();

			if (StringUtils.isNotBlank(lastActivityUsedFromCache)) {
				Logs.info(className, "onCreate", "last selectedAcc is not blank (" + lastActivityUsedFromCache + ") use it as selected acc");
				selectedBillingCode = (Button) findViewById(R.id.selectedBillingCode);
				selectedBillingCode.setText(lastActivityUsedFromCache);
				accCenter.setSelectedAcc(lastActivityUsedFromCache);
			}
		} else {
			String selectedAcc = accCenter.getSelectedAcc();
			Logs.info(className, "onCreate", "selectedAcc is not blank (" + selectedAcc + ") use it");
			selectedBillingCode = (Button) findViewById(R.id.selectedBillingCode);
			selectedBillingCode.setText(selectedAcc);
		}
		
		
		// fill list of acc components to display them in some kind of a listview
		List<String> accList = accCenter.getActivities();
		// The row layout id goes to the base ArrayAdapter, but rows are inflated by the adapter's
		// own getView.
		adapter = new BillingCodeListViewAdapter(this, R.layout.billing_codes_row, accList);
		ListView billingCodeListView = (ListView) findViewById(R.id.billingCodeListView);
		billingCodeListView.setAdapter(adapter);
		// Tapping a row makes its code the selected one and redraws the list so the green
		// highlight moves, then calls updateUI, which returns to the caller with that code.
		// getItem gives null for an out-of-range position; a null selection makes updateUI only
		// redraw the button and the paginator.
		billingCodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logs.info(className, "onItemClick", "position: " + position + " id: " + id);
				// acc id displayed at this position
				String accId = (String) adapter.getItem(position);
				Logs.info(className, "onItemClick", "acc id: " + accId);
				accCenter.setSelectedAcc(accId);
				adapter.notifyDataSetChanged();
				// update ui
				Logs.info(className, "onItemClick", "updateUI");
				updateUI();

			}
			
		});
		
		buildCurrentAccButton(adapter);

		// select filter and activate search controler
		final EditText searchBC = (EditText) findViewById(R.id.searchBillingCodeInput);
		// The keyboard action only stores the filter and sends no request. Returning false lets
		// the default handling of the action run as well.
		searchBC.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String filterText = searchBC.getText().toString();
				Logs.info(className, "onEditorAction", "click on searchBC with text :" + filterText);
				accCenter.setFilter(filterText);
				return false;
			}
		});

		// call CoCAD with the filter typed in the search field
		Button btn_search = (Button) findViewById(R.id.btn_search);
		// A new search starts from the first page: the offset is reset to 0 before the filter is
		// read from the field and the list is requested.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logs.info(className, "btn_search.onClick", "call AccListFromCocad");
				accCenter.setOffset((short) 0); // set offset to 0 to put pagination at zero for the beginning of the pagination
				accCenter.setFilter(searchBC.getText().toString());
				callAccListFromCocad();
			}
		});

		// reinit button: clears the filter and puts the pagination back to a 0 offset
		Button reinit = (Button) findViewById(R.id.btn_reinit);
		// Reset clears both filter and offset, so the request returns the unfiltered first page.
		// The search field keeps its typed text, and a later arrow click reads that text back in
		// as the filter.
		reinit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				accCenter.setOffset((short) 0);
				accCenter.setFilter("");
				Logs.info(className, "btn_reinit.onClick", "call AccListFromCocad after reinit filter");
				callAccListFromCocad();
			}
		});

		buildPaginator();

		applyLogo();

	}

	/*
	 * We call cocadClientService for CocadWebService_AccCodes
	 * We add result in adapter
	 */
	private void callAccListFromCocad() {
		// Requests one page of codes using AccCenter's limit, offset and filter, with an empty
		// string as the third argument; the reply is handled by fireEvent. The adapter is then
		// refilled from whatever AccCenter holds at that moment. Codes from the reply are shown
		// once fireAccCodesEvent restarts the screen.
		CocadClientService cocadClientService = dac.getCocadClientService();
		String filter 		= accCenter.getFilter();
		Logs.info(className, "callAccListFromCocad", "call getAccCodes with filter ="+ filter + ", offset = " + accCenter.getOffset()+ ", limit = " + accCenter.getLimitPerPages());
		cocadClientService.getAccCodes(accCenter.getLimitPerPages(), accCenter.getOffset(), "", filter, this);

		adapter.clear();
		adapter.addAll(accCenter.getActivities());
	}

	/**
	 * Shows the selected code on the button and binds the button to dipslayJobsScreen. It then
	 * calls that method at once, so a nonblank selection finishes the screen right here; the
	 * paginator is redrawn for the case where it does not.
	 */
	private void updateUI() {
		String selectedAcc = accCenter.getSelectedAcc();
		Logs.info(className, "updateUI", "fill selectedBillingCode Text with :" + selectedAcc);
		// change this ui

		selectedBillingCode = (Button) findViewById(R.id.selectedBillingCode);
		selectedBillingCode.setText(selectedAcc);
		selectedBillingCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dipslayJobsScreen();

			}
		});

		dipslayJobsScreen();
	

		// set paginator
		buildPaginator();
	}

	/**
	 * build the paginator
	 * 
	 *
	 */
	protected void buildPaginator() {
		// Formats the page label from AccCenter, e.g. current page 2 and total 5 into the
		// page_num_over string. It then hides arrows that lead nowhere and rebinds both arrow
		// handlers. The layout inflated here only supplies Resources for the string.
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.billing_code, null);
		String text = customView.getResources().getString(R.string.page_num_over, accCenter.getCurrentPage(), accCenter.getTotalPages());
		TextView paginator = (TextView) findViewById(R.id.currentPage);
		paginator.setText(text);

		setArrows();

		final EditText searchBC = (EditText) findViewById(R.id.searchBillingCodeInput);
		// right
		final Button rightArrow = (Button) findViewById(R.id.rightTriangle);
		// Next page: AccCenter advances its page, the filter is taken from the search field, the
		// list is requested and the label is redrawn.
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				accCenter.toNextPage();
				Logs.info(className, "rightTriangle.onClick", "call AccListFromCocad");
				accCenter.setFilter(searchBC.getText().toString());
				callAccListFromCocad();
				buildPaginator();
			}

		});
		// left
		final Button leftArrow = (Button) findViewById(R.id.leftTriangle);
		// Previous page, in the same order as the right arrow but with toPreviousPage.
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				accCenter.toPreviousPage();
				Logs.info(className, "leftTriangle.onClick", "call AccListFromCocad");
				accCenter.setFilter(searchBC.getText().toString());
				callAccListFromCocad();
				buildPaginator();

			}
		});
	}

	/**
	 * SHOW / UNSHOW arrows
	 * 
	 * 
	 * 
	 */
	protected void setArrows() {
		// Only hides arrows. On page 1 or below the left arrow goes, and once the current page
		// reaches the total the right one goes, so a single page of results (page 1 of 1) hides
		// both. Nothing here makes an arrow visible again.
		int curPage = accCenter.getCurrentPage();
		int totalPages = accCenter.getTotalPages();

		// manage triangle
		if (curPage <= 1) {
			// shouldn't show left arrow
			findViewById(R.id.leftTriangle).setVisibility(View.INVISIBLE);
		}
		if (curPage >= totalPages) {
			// shouldn't show right arrow
			findViewById(R.id.rightTriangle).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * interface ICocadWebService need implementation of this function
	 */
	@Override
	public void fireEvent(CocadWebServiceName event, Map map) {

		// Listener callback for each CoCAD request started with this activity. ret_code is read as
		// a string and parsed before the event type is checked, so each reply is expected to carry
		// it. Events other than ACC_CODES and COPY_SESSION are only logged, and a null map is only
		// logged.
		Logs.info(className, "fireEvent", "event: " + event + " map: " + map);
		if (map != null) {
			Integer retCode = Integer.parseInt((String) map.get("ret_code"));
			if (event == CocadWebServiceName.ACC_CODES) {
				Logs.info(className, "acc_codes", "acc_codes fired, return code: " + retCode);
				fireAccCodesEvent(retCode, map);
			
			} else if (event == CocadWebServiceName.COPY_SESSION) {
				Logs.info(className, "copy_session", "copy_session fired, return code: " + retCode + ", response map = " + map);
				fireCopySessionEvent(map);
			}
		} else {
			Logs.info(className, "fireEvent", "Show Error Screen");
		}

	}

	
	/**
	 * AccCodes event management
	 * 
	 * @param returnCode, compared with JSONReturnCode.OK, other is error
	 * @param mapOfResult, map data from cocad about BC list
	 */
	private void fireAccCodesEvent(int returnCode, Map mapOfResult) {
		// On OK, the acc_codes value is loaded into AccCenter, acc_number is stored, and the
		// screen is restarted to show them. Any other code is logged, with ret_code read back from
		// the map.
		if (returnCode == JSONReturnCode.OK.getValue()) {
			Logs.info(className, "fireAccCodesEvent", "return code OK");
			if (mapOfResult != null) {
				Logs.info(className, "fireAccCodesEvent", "map not null");
				
				accCenter.getAccDataFromCocad(mapOfResult.get("acc_codes"));
				accCenter.setAccNumber( mapOfResult.get("acc_number") );
				Logs.info(className, "fireAccCodesEvent", "reload UI");
				reloadUI();
			}
		} else {
			String retCode = (String) mapOfResult.get("ret_code");
			Logs.error(className, "fireAccCodesEvent", "ret_code: " + retCode);
		}
	}

	
	/**
	 * OpenCopySession event manager: reads the copy session data and builds the user's MFP permissions
	 * 
	 * @param mapOfResult, map data from cocad about the copy session
	 */
	private void fireCopySessionEvent(Map mapOfResult) {
		// Turns a copy session reply into Copy state and user permissions. The login request is
		// then sent in every case, including a null map or a failed return code.
		Copy copy = dac.getCopy();
		Logs.info(className, "fireCopySessionEvent", "We will parse map " + mapOfResult);
		if (mapOfResult != null) {
			int retCode = Integer.parseInt((String) mapOfResult.get("ret_code"));

			// The session flag, push delay, prices and credit are stored first. The permission
			// block below reads the user's credit and Copy's minimum unit price and free-scan mode
			// after those are set.
			if (JSONReturnCode.OK.getValue() == retCode) {
				// first step, jobs have to know that copy session is opened
				copy.setCopySessionOpened(true);
				// Second, the push delay
					try {
						// A missing or non-numeric push_delay is logged and setDelay is skipped,
						// so Copy keeps its earlier delay. The session still counts as opened.
						copy.setDelay(Integer.parseInt((String) mapOfResult.get("push_delay")));
					} catch (NumberFormatException e) {
						Logs.error(className, "fireCopySessionEvent", "NumberFormatException: " + e.getMessage());
					} catch (NullPointerException e) {
						Logs.error(className, "fireCopySessionEvent", "NullPointerException: " + e.getMessage());
					}
 
					//3. prices
					copy.parseJSON( mapOfResult.get("prices").toString() );
					
					//4. get user credit
					if ( gpUser.isIsAccActive() || gpUser.isIsAccPrint() ) {
						gpUser.setAccCredit((String)mapOfResult.get("user_credit")); 
					}
					
					//5. Access List
					Logs.info( className, "fireCopySessionEvent", "------- Operand access information -------" );
					copy.setAccess();
	
					/**
					 * Finally, construction of the object MfpFunctionPermissions
					 */
					final boolean LIMITED = gpUser.isLimited();
					final boolean FREESCAN_MODE = copy.isFreeScan();
					// Compares the user's credit with the cheapest copy unit, strictly less than.
					// For example, credit 0.05 against a minimum of 0.10 is under, but 0.10
					// against 0.10 is not.
					boolean isCreditUnderMin = gpUser.getUserCredit() < copy.getMinCopyUnitPrice() ? true : false;
					MfpFunctionPermissions acc;
					Map<CopierColorModePermission, Boolean> myCopierColorModePermissionMap = new HashMap<CopierColorModePermission, Boolean>();
					Map<PrinterColorModePermission, Boolean> myPrinterColorModePermissionMap = new HashMap<PrinterColorModePermission, Boolean>();
					
					acc = new MfpFunctionPermissions(); 
					
					// Restricted branch, taken only for a limited user under the minimum. Copy,
					// fax and document server are off and all five copier colour modes are false.
					// Scanning stays allowed only in free-scan mode and only if the user has scan
					// access.
					if ( isCreditUnderMin && LIMITED ) {
						
						 if (FREESCAN_MODE) {
					    	if (gpUser.isAccessScan()) {
					    		Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
					    		acc.setScannerPermission(ScannerPermission.ALL);
					    	} else {
					    		Logs.info(className, "fireCopySessionEvent", "ScanPermission - none"); 
					    		acc.setScannerPermission(ScannerPermission.NONE); 
					    	}   
					    	Logs.info(className, "fireCopySessionEvent", "CopyPermission - FaxPermission - DocumentServerPermission - none");
					    	acc.setCopierPermission(CopierPermission.NONE);
	
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.MONOCHRO, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.FULLCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.AUTOCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.SINGLECOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.TWOCOLOR, false);
					    	
					    	acc.setFaxPermission(FaxPermission.NONE);
					    	acc.setDocServerPermission(DocumentServerPermission.NONE);
					    	
						} else {			    	
							Logs.info(className, "fireCopySessionEvent", "CopyPermission - FaxPermission - DocumentServerPermission - " +
									"ScannerPermission - none");
							acc.setCopierPermission(CopierPermission.NONE);
	
							myCopierColorModePermissionMap.put(CopierColorModePermission.MONOCHRO, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.FULLCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.AUTOCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.SINGLECOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.TWOCOLOR, false);
					    	
					    	acc.setFaxPermission(FaxPermission.NONE);
					    	acc.setScannerPermission(ScannerPermission.NONE);
					    	acc.setDocServerPermission(DocumentServerPermission.NONE);
						} 
					} else {
					    // Otherwise each function follows the user's flags. Copy access also
					    // grants document server access. Colour copy access turns on all five
					    // copier colour modes, while plain copy access allows monochrome only.
					    if (gpUser.isAccessCopy()) {
					    	if ( gpUser.isAccessCopyColor() ) {
					    		Logs.info(className, "fireCopySessionEvent", "CopyPermission - ALL");
					    		acc.setCopierPermission(CopierPermission.ALL);
	
					    		myCopierColorModePermissionMap.put(CopierColorModePermission.MONOCHRO, true);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.FULLCOLOR, true);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.AUTOCOLOR, true);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.SINGLECOLOR, true);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.TWOCOLOR, true);

					    	} else {
					    		Logs.info(className, "fireCopySessionEvent", "CopyPermission - MONOCHRO_COPY");
					    		acc.setCopierPermission(CopierPermission.MONOCHRO);
					    		
					    		myCopierColorModePermissionMap.put(CopierColorModePermission.MONOCHRO, true);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.FULLCOLOR, false);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.AUTOCOLOR, false);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.SINGLECOLOR, false);
						    	myCopierColorModePermissionMap.put(CopierColorModePermission.TWOCOLOR, false);
					    	}
					    	Logs.info(className, "fireCopySessionEvent", "DocServerPermission - all"); 
					    	acc.setDocServerPermission(DocumentServerPermission.ALL);
					    } else {
					    	Logs.info(className, "fireCopySessionEvent", "CopyPermission - none");
					    	Logs.info(className, "fireCopySessionEvent", "DocServerPermission - none");
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.MONOCHRO, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.FULLCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.AUTOCOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.SINGLECOLOR, false);
					    	myCopierColorModePermissionMap.put(CopierColorModePermission.TWOCOLOR, false);
					    	
					    	acc.setCopierPermission(CopierPermission.NONE);
					    	acc.setDocServerPermission(DocumentServerPermission.NONE);
					    }
					    if ( gpUser.isAccessFax() ) { 
					    	Logs.info(className, "fireCopySessionEvent", "FaxPermission - all");
					    	acc.setFaxPermission(FaxPermission.ALL);
					    } else {
					    	Logs.info(className, "fireCopySessionEvent", "FaxPermission - none");
					    	acc.setFaxPermission(FaxPermission.NONE);
					    }
					    if ( gpUser.isAccessScan() ) {
					    	Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
					    	acc.setScannerPermission(ScannerPermission.ALL);
					    } else {
					    	Logs.info(className, "fireCopySessionEvent", "ScanPermission - none"); 
					    	acc.setScannerPermission(ScannerPermission.NONE); 
					    }
					}
					
					Logs.info(className, "fireCopySessionEvent", "PrinterPermission - BrowserPermission - all");
					
					// Printing is allowed in all three printer colour modes, whatever the credit
					// or flags.
					myPrinterColorModePermissionMap.put(PrinterColorModePermission.MONOCHRO, true);
					myPrinterColorModePermissionMap.put(PrinterColorModePermission.FULLCOLOR, true);
					myPrinterColorModePermissionMap.put(PrinterColorModePermission.TWOCOLOR, true);
	
			    	acc.setPrinterPermission(PrinterPermission.ALL);
	
					//we construct the system permission object
					Map<String, SdkjApplicationPermission> myMappySdkj = new HashMap<String, SdkjApplicationPermission>();
					// Each application signature listed in the device parameters gets full
					// permission; a repeated signature collapses to one map entry.
					for ( String signature : devParam.getSdkjList() ) {
						myMappySdkj.put(signature, SdkjApplicationPermission.ALL );
					}
					acc.setSdkjAppPermissions(myMappySdkj);
	
					acc.setCopierColorModePermission(myCopierColorModePermissionMap);
					acc.setPrinterColorModePermission(myPrinterColorModePermissionMap);
	
					//to finish we store the permissions object on the user
					gpUser.setMfpFunctionPermissions( acc );
					
					Logs.info( className, "fireCopySessionEvent", "------- End of access information operation -------" );

			} else {
				String retCodeString = (String) mapOfResult.get("ret_code");
				Logs.error(className, "fireCopySessionEvent", "ret_code: " + retCodeString );
			}
		}
		// Runs after both success and failure, so the login request is broadcast even when this
		// reply built no permissions.
		sendIntent(getApplicationContext());
	}


	/*
	 * This function is used to notify the OPERAND of the user authentication success comming from CoCAD
	 */
	private void sendIntent(final Context context) {

		/***
		 * This broadcastReceiver is used to receive on Result response from OPERAND screen
		 */
		final LoginRequestCommand.ResultReceiver mResultReceiver = new LoginResultReceiver(context);
		// One-shot receiver: it forwards the RESULT extra (false when absent) to the login result
		// handler and then unregisters itself, so each sendIntent call handles a single reply.
		BroadcastReceiver mReceiverResult = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiveContext, Intent resultIntent) {

				mResultReceiver.onReceiveResult(resultIntent.getBooleanExtra("RESULT", false));
				context.unregisterReceiver(this);                    
			}
		};

		// Register BroadcastReceiver       
		final IntentFilter mFilterResult = new IntentFilter("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN");       

		//We ask operand screen to display the result with the username and password from cocad.
		Intent mIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
		// The login request carries the user's name and password as extras; only the name is
		// written to the log.
		mIntent.putExtra("USER_ID",  gpUser.getUsername());
		mIntent.putExtra("PASSWORD", gpUser.getPassword());
		Logs.info(className,  "sendIntent","user_ID: '" + gpUser.getUsername() + "', pwd/print_code: '***'");
		Logs.info(className, "sendIntent", "send(" + mIntent.getAction() + ")");
		// The reply receiver is registered before the request is broadcast, so a quick reply is
		// not missed. Only senders holding the event permission can reach the receiver, and only
		// receivers holding the command permission get the request.
		context.registerReceiver(mReceiverResult, mFilterResult, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION", null);
		context.sendBroadcast(mIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION");
	}
	/**
	 * we want to reload current page because we change our cocad rest request filter, or pagination
	 * This function is used to generate the intent, and finish and call new activity
	 */
	private void reloadUI() {
		// Restarts the screen with its own launching intent so onCreate rebuilds from the updated
		// AccCenter list. finish comes before startActivity; the flags ask for no transition
		// animation and for an existing instance to be brought to the front.
		Logs.info(className, "reloadUI", "finish activity and start new one");
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		finish();
		startActivity(intent);
	}

	/**
	 * If user selected bc, we save this selectedBC, call CoCAD for OpenCopySession Rest Request if no copy session is opened, and return to the previous screen.
	 */
	private void dipslayJobsScreen() {

		// Does nothing for a blank selection. Otherwise it records the code as the previously
		// selected one, returns RESULT_OK to the caller, asks CoCAD to open a copy session only if
		// none is open yet, and finishes.
		AccCenter accCenter = dac.getAccCenter();
		if (
				StringUtils.isNotBlank(accCenter.getSelectedAcc())
		) {

			Logs.info(className, "ok.onClick", "click on ok button");

			// save activity to use is last as last
			accCenter.setPrevSelectedActivity(accCenter.getSelectedAcc());

			setResult(RESULT_OK, intent);

			// call cocad to tell him "hey, we use that ac"
			Copy cc = dac.getCopy();
			if ( ! cc.isCopySessionOpened() ) {
				Logs.info(className, "ok.onClick", "call open copy session");
				callOpenCopySessionFromCocad();
			}

			Logs.info(className, "ok.onClick", "finish BillingCode activity");
			finish(); // request success
		}
	}

	/**
	 * Call for OpenCopySession rest request for COCAD
	 */
	private void callOpenCopySessionFromCocad() {
		// Passes this activity as listener, so the session reply is handled by fireEvent.
		CocadClientService cocadClientService = dac.getCocadClientService();
		Logs.info(className, "callOpenCopySessionFromCocad", "call openCopySession");
		cocadClientService.openCopySession(this);
	}
}
