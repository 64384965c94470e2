package com.obvaren.gespage.impl.jobs.ui.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsDate;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LogoutResultReceiver;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

import org.apache.commons.lang.StringUtils;

/**
 * Screen listing the pending print jobs of the user, to release or delete them.
 */
public class PendingJob extends AGespageActivity implements ICocadWebService {
  private TextView totalCostTextViewID;
  private TextView nbSelectedJobTextViewID;
  private TextView walletTextViewID;

  private int nbJobToRemove = 0;
  private float nbPrice = 0;
  private View subView;
  private Handler mHandler = new Handler();
  private JobListViewAdapter adapter;

  private final short numberTitleCharDisplayed = 45;
  private final short numberEndTitleCharDisplayed = 20;
  private float envDioxyde = 0;
  private float envEnergy = 0;
  private float envWater = 0;

  private TextView waterValue;
  private TextView energyValue;
  private TextView dioxydeValue;

  /**
   * constructor.
   */
  public PendingJob() {
    String METHOD;
    METHOD = "new " + className + "()";
    Logs.info(className, METHOD, "begin");
    Logs.info(className, METHOD, "call erase");
    // This runs in the constructor, before onCreate, so the erase decision sees the job center as
    // the previous screen left it.
    eraseSelectionIfRequired();
    
    Logs.info(className, METHOD, "end");
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logs.info(className, "onCreate", "======================= create the view =======================");
    try {
      if (!gpUser.isConnected()) {
        // then go to the login
        new ShowLoginRequestCommand().execute(getApplicationContext());
        this.finish();
      } else {
        // With auto-selection on, an empty selection is filled with every job. In all other cases
        // the all-selected flag is cleared, but the individual selections are kept.
        if (devParam.isJobAutoSelection() && (jc.getSelectedJobSize() == 0)) {
          Logs.info(className, "onCreate", "We want to preselect all jobs because parameter is active");
          jc.selectAllJobs();
        } else {
          Logs.debug(className, "onCreate", "we will NOT preselect all jobs because parameter is turned off.");
          jc.setAllJobsSelected(false);
        }

        buildPendingJobScreen();
        // An empty local list while the server reports pending jobs triggers a fetch. Otherwise
        // the spinner is hidden and the cached list is shown.
        if (jc.getJobList().isEmpty() && (jc.getJobPendingNumber() > 0)) {
          onRefresh();
        } else {
          Logs.debug(className, "onCreate", "hide progressbar");
          ((ProgressBar) findViewById(R.id.progressBarJobs)).setVisibility(View.GONE);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace(System.err);
      Logs.error(className, "onCreate", e.getMessage());
    }
    Logs.info(className, "onCreate", "======================= view created =======================");
  }

  private void buildJobListUI() {
    Logs.info(className, "buildJobListUI", "buildJobListUI");

    // populate list
    // create the title + price + pages nb

    ListView listView = (ListView) this.findViewById(R.id.jobListView);

    List<Map<String, Object>> listObjects;

    // fill job list according to jobList
    listObjects = populateJobList();

    adapter = new JobListViewAdapter(this, R.layout.jobs_row, listObjects);
    listView.setAdapter(adapter);
    listView.setVisibility(View.VISIBLE);

    // manage the listener for all items click event
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View pViewCliked, int position, long id) {
        // get the jobID into the hashMap
        @SuppressWarnings("unchecked")
        String jobId = (String) ((Map<String, Object>) adapter.getItem(position)).get("job_id");

        // select the correct one
        Job jobClicked = jc.getJobById(jobId);

        Logs.info(className, "listView.onItemClick", "we clicked on job : " + jobClicked);

        if (jobClicked == null) {
          Logs.error(className, "listView.onItemClick", "Could not find the job in the jobList: " + jobId);
          return;
        }

        // If everything is selected, whether by the flag or because the selected count equals the
        // list size, a click narrows the selection to the clicked job alone. The environmental
        // totals then restart from that job's values instead of being added to.
        if ((jc.isAllJobsSelected()) || (jc.getJobList().size() == jc.getSelectedJobSize())) {
          Logs.info(className, "listView.onItemClick", "SPECIAL CASE: we want to uncheck every job except " + jobClicked);
          jc.unselectAllJobs();
          jc.select(jobClicked);
          pViewCliked.setSelected(true);

          envDioxyde = jobClicked.getEnvImpactDiox();
          envEnergy = jobClicked.getEnvImpactEnergy();
          envWater = jobClicked.getEnvImpactWater();
          Logs.info(className, "listView.onItemClick", "envDioxy: " + envDioxyde + " envEnergy: " + envEnergy + " envWater: " + envWater);

        } else {
          // Otherwise a click toggles one job, and its impact values are added to or subtracted
          // from the running totals. Example: totals of 10 plus a job of 3 gives 13, and
          // unselecting that job again gives 10.
          if (!jc.isJobSelected(jobClicked)) {
            // select the job
            Logs.info(className, "listView.onItemClick", "add the job " + jobClicked + " to selection list");
            pViewCliked.setSelected(true);
            jc.select(jobClicked);
            envDioxyde += jobClicked.getEnvImpactDiox();
            envEnergy += jobClicked.getEnvImpactEnergy();
            envWater += jobClicked.getEnvImpactWater();
            Logs.info(className, "listView.onItemClick", "envDioxy: " + envDioxyde + " envEnergy: " + envEnergy + " envWater: " + envWater);
          } else {
            // unselect the job
            Logs.info(className, "listView.onItemClick", "remove the job " + jobClicked);
            pViewCliked.setSelected(false);

            // ask the advanced job list for this job from api
            dac.getCocadClientService().advancedJobList(dac.getAccCenter().getSelectedAcc(), PendingJob.this, Arrays.asList(jobClicked.getId()), true);
            envDioxyde -= jobClicked.getEnvImpactDiox();
            envEnergy -= jobClicked.getEnvImpactEnergy();
            envWater -= jobClicked.getEnvImpactWater();
            jc.unselect(jobClicked);
            Logs.info(className, "listView.onItemClick", "envDioxy: " + envDioxyde + " envEnergy: " + envEnergy + " envWater: " + envWater);
          }
          // When print settings are enforced, every selection change resends the enforced options
          // for the new set of selected ids.
          if (jc.isEnforce()) {
            Logs.info(className, "listView.onItemClick", "We want to apply adv options to jobs " + jc.getSelectedJobIds());
            applyAdvancedOptions("listView.onItemClick");
          }
          
        }
        // The adapter refresh and updateUI run after the selection change so the counters, total
        // and row highlight match the job center.
        adapter.notifyDataSetChanged();
        updateUI();

        Logs.debug(className, "listView.onItemClick", "now " + jc.getSelectedJobSize() + " jobs selected : " + jc.getSelectedJobIds());

      }
    });
  }

  private void buildPendingJobScreen () {
    // number of selected items
    nbJobToRemove = 0;
    // /!\price of selected items
    nbPrice = 0;

    // replace the layout
    setContentView(R.layout.pending_job);
    Logs.info(className, "buildPendingJobScreen", "user: " + gpUser + " srvParam: " + srvParam + " jc: " + jc);
    // update user name and credit textview
    TextView headerTextView = (TextView) findViewById(R.id.textHeaderID);
    headerTextView.setText(getResources().getString(R.string.pending_job));

    // search username textView
    TextView usernameTextViewID = (TextView) findViewById(R.id.userNameTextViewID);
    usernameTextViewID.setText(gpUser.getDisplayName());
    Logs.info(className, "buildPendingJobScreen", "usernameTextViewID: " + usernameTextViewID.getText());

    nbSelectedJobTextViewID = (TextView) findViewById(R.id.nbSelectedJobTextViewID);
    Logs.info(className, "buildPendingJobScreen", "job selected size: " + jc.getSelectedJobList().size() + 
        ", total jobs: " + jc.getJobList().size());

    // A second copy of the same layout is inflated only to reach resources for formatted strings.
    // It is never attached to the screen.
    subView = LayoutInflater.from(this).inflate(R.layout.pending_job, null);

    String selectedMsg = subView.getResources().getString(R.string.jobs_selection, 
        jc.getSelectedJobList().size(), jc.getJobList().size());

    nbSelectedJobTextViewID.setText(selectedMsg);

    // update wallet
    walletTextViewID = (TextView) findViewById(R.id.walletTextViewID);
    // if the card is not unlimited update the user credit
    if (gpUser.isLimited()) {
      // requires: scale the price
      String scaledCredit = UtilsMaths.toFixedStringFloat(
          UtilsMaths.getScaledPrice(gpUser.getUserCredit(), srvParam.getPriceScale()), 
          srvParam.getNumberOfDecimal());
      String moneyCode = srvParam.getMoneyCode();

      Logs.info(className, "buildPendingJobScreen", "wallet: " + scaledCredit + " " + moneyCode);

      String labelHowMuchCredit = subView.getResources().getString(R.string.how_much_credit, 
          scaledCredit, moneyCode);

      walletTextViewID.setText(labelHowMuchCredit);
    } else {
      walletTextViewID.setText("");
    }

    // update billing code
    AccCenter ac = dac.getAccCenter();
    updateBillingCodeVisibility(gpUser, ac.getSelectedAcc());

    totalCostTextViewID = (TextView) findViewById(R.id.totalCostTextViewID);
    String scaledTotalPrice = UtilsMaths.toFixedStringFloat(
        UtilsMaths.getScaledPrice(jc.getJobPendingPrice(), srvParam.getPriceScale()),
        srvParam.getNumberOfDecimal());
    
    String labelTotalPrice = subView.getResources().getString(R.string.total_cost, 
        scaledTotalPrice, srvParam.getMoneyCode());
    Logs.info(className, "buildPendingJobScreen", "jobPendingPrice: " + jc.getJobPendingPrice() +
        ", priceScale: " + srvParam.getPriceScale() + ", nbDecimal: " + srvParam.getNumberOfDecimal());
    Logs.info(className, "buildPendingJobScreen", "total cost scaled: " + UtilsMaths.getScaledPrice(jc.getJobPendingPrice(), srvParam.getPriceScale()));

    totalCostTextViewID.setText(labelTotalPrice);

    buildJobListUI();

    // add the environmental impact of the selected jobs
    List<Job> selectedJobList = jc.getSelectedJobList();
    // The impact totals are recomputed from zero over the current selection.
    envDioxyde = 0;
    envEnergy = 0;
    envWater = 0;
    for (int i = 0; i < selectedJobList.size(); i++) {
      Job job = selectedJobList.get(i);
      if (job != null) {
          envDioxyde += job.getEnvImpactDiox();
          envEnergy += job.getEnvImpactEnergy();
          envWater += job.getEnvImpactWater();
      }
    }

    // Waters
    waterValue = (TextView) this.findViewById(R.id.waterValue);
    // The water total is divided by 1000 for display. Example: 2500 shows as 2.5 followed by the
    // unit string.
    waterValue.setText(envWater / 1000 + " " + getResources().getString(R.string.m_eterm_water_unit));

    // energy
    energyValue = (TextView) this.findViewById(R.id.energyValue);
    energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));

    // Enironment dioxyde
    dioxydeValue = (TextView) this.findViewById(R.id.dioxydeValue);
    dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));

    // -------------------- print settings
    allowPrintSettings();

    // The return button is shown only when the home page is active; buildImageButtonListeners is
    // wired in both cases.
    if (devParam.isPageHomeActive()) {
      buildReturnButton();
    } else {
      hideReturnButton();
    }
    buildImageButtonListeners();
  }

  private void hideReturnButton() {
    ImageButton advWelcomeBtn = (ImageButton) findViewById(R.id.returnToWelcome);
    if (advWelcomeBtn == null) {
      Logs.error(className, "HideReturnButton", "unable to instantiate returnToWelcome button");
    } else {
      advWelcomeBtn.setVisibility(ImageButton.GONE);
    }
  }

  private void buildReturnButton() {
    // return button
    ImageButton advWelcomeBtn = (ImageButton) findViewById(R.id.returnToWelcome);

    if (advWelcomeBtn == null) {
      Logs.error(className, "buildReturnButton", "unable to instantiate returnToWelcome button");
    } else {
      // create an new intent that will move to AdvancedWelcome activity
      final Intent welcomeIntent = new Intent(this, AdvancedWelcome.class);

      advWelcomeBtn.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          final String METHOD = "onClick" + "(" + v + ")";
          Logs.error(className, METHOD, "We want to stay on advanced welcome screen." +
              " We don't want pending job screen to show WITHOUT clicking on its button." +
              " Nor do we want to invoke get job list.");

          // cancel the web service request then kill the activity
          dac.getCocadClientService().cancelTask();
          onDestroy();
          if (devParam.isPageHomeActive()) {
            Logs.info(className, METHOD, "We want to display " + welcomeIntent + " and we shall prevent job screen from WRONGLY displaying.");
            startActivityForResult(welcomeIntent, 0);
          }
        }
      });
    }
  }

  private void applyAdvancedOptions(String method) {
    Logs.warning(className, method, "We want to apply advanced option to jobs whose id is in this list:" +
        jc.getSelectedJobIds());
    
    ccs.advancedJobList(
        dac.getAccCenter().getSelectedAcc(),
        this,
        jc.getSelectedJobIds());
  }

  @Override
  protected void onStart() {
    Logs.info(className, "onStart", "onStart PendingJob activity");
    super.onStart();

    if (!gpUser.isConnected()) {
      new ShowLoginRequestCommand().execute(getApplicationContext());
      this.finish();
    }
  }

  @Override
  protected void onResume() {
    Logs.info(className, "onResume", "onResume PendingJob activity");
    try {
      super.onResume();

      overridePendingTransition(0, 0);

      if (!gpUser.isConnected()) {
        new ShowLoginRequestCommand().execute(getApplicationContext());
        this.finish();
      } else {
        if (jc.isJobInProgressLight()) {
          // The four locks run on a separate thread so the broadcasts and their result handling
          // stay off the UI thread. They are only taken while a job is in progress.
          new Thread() {
            @Override
            public void run() {
              lockPowerMode();
              lockOffline();
              lockPanelState();
              lockSystemReset();
            }
          }.start();
        }
      }
    } catch (Throwable e) {
      Logs.error(className, "onResume", e.getMessage());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logs.info(className, "onPause", "onPause PendingJob activity");

    // Every lock taken in onResume or onPrint is released here, so leaving the screen never keeps
    // the device locked. The unlocks are sent even when nothing was locked.
    unlockPowerMode();
    unlockOffline();
    unlockPanelState();
    unlockSystemReset();

    overridePendingTransition(0, 0);

    if (!gpUser.isConnected()) {
      new ShowLoginRequestCommand().execute(getApplicationContext());
      this.finish();
    }
  }

  @Override
  protected void onDestroy() {
    Logs.info(className, "onDestroy", "destroying PendingJob activity");
    try {
      if (gpUser.isConnected()) {
        // reloadUI sets the refresh flag before finishing. While that flag is set, the selection
        // survives the restart, and it is only wiped when the activity really goes away.
        if (!jc.isOnRefresh()) {
          // Clean before killing the activity
          jc.cleanSelectedJob();
        }
        // A restart keeps the selection once; the flag is cleared so a later destroy wipes it.
        jc.setOnRefresh(false);

        envDioxyde = 0;
        envEnergy = 0;
        envWater = 0;
        
        unlockPowerMode();
        unlockOffline();
        unlockPanelState();
        unlockSystemReset();
        // finish is called only for a connected user. A disconnected user was already finished by
        // the lifecycle checks.
        finish();
      }
      super.onDestroy();

    } catch (Throwable e) {
      Logs.error(className, "onDestroy", e.getMessage());
    }
  }

  @Override
  public void fireEvent(CocadWebServiceName event, Map result) {
    String methodName;
    Logs.info(className, "fireEvent", "event: " + event + " map: " + result);

    if (result != null) {
      // ret_code is parsed before the event type is checked, so every event needs a numeric
      // ret_code string. A missing or non-numeric value makes parseInt throw here.
      int iRetCode = Integer.parseInt((String) result.get("ret_code"));
      if (event == CocadWebServiceName.RELEASE_JOB) {
        methodName = "release_job";
        Logs.info(className, methodName, "release_job fired, return code: " + iRetCode);
        fireReleaseJobEvent(iRetCode, (String) result.get("err_details"));
      } else if (event == CocadWebServiceName.RELEASE_JOB_LIST) {
        methodName = "release_job_list";
        Logs.info(className, methodName, methodName + " fired, return code: " + iRetCode);
        fireReleaseJobListEvent(iRetCode, result);
      } else if (event == CocadWebServiceName.DELETE_JOB) {
        methodName = "delete_job";
        Logs.info(className, methodName, methodName + " fired, return code: " + iRetCode);
        fireDeleteJobEvent(iRetCode, result);
      } else if (event == CocadWebServiceName.DELETE_JOB_LIST) {
        methodName = "delete_job_list";
        Logs.info(className, methodName, methodName + " fired, return code: " + iRetCode);
        fireDeleteJobListEvent(iRetCode, result);
      } else if ((event == CocadWebServiceName.JOBLIST) && (dac.getJobCenter().getSelectedJobSize() < 1)) {
        methodName = "joblist";
        Logs.info(className, methodName, methodName + " fired, return code: " + iRetCode);
        fireJobListEvent(iRetCode, result);
      } else if (event == CocadWebServiceName.ADVANCED_JOB_LIST) {
        methodName = "advanced_job_list";
        Logs.info(className, methodName, methodName + " fired, return code: " + iRetCode);
        fireAdvJobListEvent(iRetCode, result);
      }
    } else {
      Logs.info(className, "fireEvent", "Show Error Screen");
    }

  }

  private void updateBillingCodeVisibility(GpUser gpUser, String accCode) {
    TextView text = (TextView) findViewById(R.id.selectedBillingCodeID);
    ImageView imageView = (ImageView) findViewById(R.id.activity);
    if (accCode == null) {
      accCode = "";
    }
    if (text != null) {

      String selectedBillingCodeLabel = subView.getResources().getString(R.string.which_billing_account, accCode);
      text.setText(selectedBillingCodeLabel);

      // if it's in active billing code mode, display the billing code
      text.setVisibility(gpUser.isIsAccActive() ? View.VISIBLE : View.GONE);
    }
    if (imageView != null) {
      imageView.setVisibility(gpUser.isIsAccActive() ? View.VISIBLE : View.GONE);
    }
  }

  // ====================== Print Settings =========================
  /**
   * this method shows the print settings if they are allowed, or hides them otherwise
   */
  private void allowPrintSettings() {
    // -------------------- color Print Settings
    final View bwPrintSettings  = findViewById(R.id.bwButton);

    // -------------------- duplex Print Settings
    final View duplexPrintSettings = findViewById(R.id.duplexButton);

    // -------------------- nb copies Print Settings
    final View nbCopiesPrintSettings = findViewById(R.id.copyButton);
    final View nbCopiesLayoutPrintSettings = findViewById(R.id.changeCopiesLine);
    
    final LinearLayout enforcingTableId = (LinearLayout) findViewById(R.id.enforcingTableId);

    // if we authorize the usage of print settings
    if (devParam.isAllowPrintSettings()) {
      evaluateColorPrintSettings();
      evaluateDuplexPrintSettings();
      evaluateCopyPrintSettings();
    } else {
      // hide clickable elements
      enforcingTableId.setVisibility(View.GONE);
      
      // just in case
      bwPrintSettings.setVisibility(View.GONE);
      duplexPrintSettings.setVisibility(View.GONE);
      nbCopiesPrintSettings.setVisibility(View.GONE);
      nbCopiesLayoutPrintSettings.setVisibility(View.GONE);
    }
  }

  /**
   * evaluate the printer color settings if authorized from configuration file 
   */
  private void evaluateColorPrintSettings() {
    final View bwButton  = findViewById(R.id.bwButton);

    if (!devParam.isAllowColorPrintSettings()) {
      bwButton.setVisibility(View.GONE);
      return;
    }

    // since it might not have been done, we forcibly display it
    bwButton.setVisibility(View.VISIBLE);

    if (jc.isEnforceBW()) {
      bwButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
    } else {
      bwButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
    }

    bwButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        jc.setEnforceBW(!jc.isEnforceBW());

        Logs.info(className, "bwButton.onClick", "click on duplexButton => we want to print in " + (jc.isEnforceBW() ? "BW" : "color"));
        
        if (jc.isEnforceBW()) {
          bwButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
        } else {
          bwButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        }

        // The enforcing call state is reset before the new request, so the next advanced list
        // reflects the toggled flag.
        jc.cleanForEnforcingCall();
        
        if (jc.isEnforce()) {
          applyAdvancedOptions("bwButton.onClick");
        } else {
          ccs.advancedJobList(
              dac.getAccCenter().getSelectedAcc(),
              PendingJob.this,
              jc.getSelectedJobIds(),
              true);
        }
      }
    });

  }

  /**
   * evaluate the printer duplex settings if authorized from configuration file 
   */
  private void evaluateDuplexPrintSettings() {
    final View duplexButton  = findViewById(R.id.duplexButton);

    if (!devParam.isAllowDuplexPrintSettings()) {
      duplexButton.setVisibility(View.GONE);
      return;
    }

    duplexButton.setVisibility(View.VISIBLE);

    if (jc.isEnforceDuplex()) {
      duplexButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
    } else {
      duplexButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
    }

    duplexButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        jc.setEnforceDuplex(!jc.isEnforceDuplex());

        // reset the api call
        jc.cleanForEnforcingCall();
        
        Logs.info(className, "duplexButton.onClick", "click on duplexButton => we want to print in " + (jc.isEnforceDuplex() ? "duplex" : "single"));

        if (jc.isEnforceDuplex()) {
          duplexButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
        } else {
          duplexButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        }

        if (jc.isEnforce()) {
          applyAdvancedOptions("dulexButton.onClick");
        } else {
          ccs.advancedJobList(
              dac.getAccCenter().getSelectedAcc(),
              PendingJob.this,
              jc.getSelectedJobIds(),
              true);
        }
      }
    });
  }

  /**
   * evaluate the printer number of copies settings if authorized from configuration file 
   */
  private void evaluateCopyPrintSettings() {
    final View nbCopiesButton  = findViewById(R.id.copyButton);
    final View nbCopiesLayout  = findViewById(R.id.changeCopiesLine);

    if (!devParam.isAllowCopyPrintSettings()) {
      // disable Layout
      nbCopiesLayout.setVisibility(View.GONE);
      // hide button
      nbCopiesButton.setVisibility(View.GONE);
      return;
    }
    nbCopiesButton.setVisibility(View.VISIBLE);

    // The copy-count row is visible only while copy quantity is enforced, and its editor is wired
    // only then.
    if (jc.isEnforceCopyQty()) {
      nbCopiesButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
      nbCopiesLayout.setVisibility(View.VISIBLE);
      allowCopyQtyPrintSettings();
      new Exception("[TROUBLESHOOTING]We want to show nbCopy because the button nbCopy is pressed.").printStackTrace(System.err);
    } else {
      nbCopiesButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
      nbCopiesLayout.setVisibility(View.GONE);
      new Exception("[TROUBLESHOOTING]We hide nbCopy but copyButton is still shown.").printStackTrace(System.err);
    }

    nbCopiesButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        jc.setEnforceCopyQty(!jc.isEnforceCopyQty());

        if (jc.isEnforceCopyQty()) {
          nbCopiesButton.setBackgroundColor(getResources().getColor(R.color.selected_blue));
        } else {
          nbCopiesButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        }

        // reset the api call
        jc.cleanForEnforcingCall();
        
        // if we want to enforce print settings
        callJobListFromCocad();
      }
    });
  }

  private void allowCopyQtyPrintSettings() {
    // to change the value of the nb copy for the choosen jobs
    final EditText nbCopy = (EditText) findViewById(R.id.nbCopy);
    Button setNbCopyButton = (Button) findViewById(R.id.setNbCopyButton);

    setNbCopyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        setNbCopies(nbCopy);
      }
    });

    // if the number of copies is edited then automatically set the new value
    // this make the change even without pressing the GO button
    nbCopy.setText(Integer.toString(jc.getCopyQty()));
    nbCopy.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logs.info(className, "onEditorAction", "click on nbCopy");
        setNbCopies(nbCopy);
        return false;
      }
    });
  }

  private void setNbCopies(EditText nbCopy) {
    int requestedCopyQty;
    String stringNbCopy = nbCopy.getText().toString();
    try {
      // Non-numeric input keeps the current copy quantity. The parsed number is stored without any
      // range check, so zero or a negative value is passed on as typed.
      requestedCopyQty = Integer.parseInt(stringNbCopy);
    } catch (NumberFormatException e) {
      Logs.error(className, "setNbCopies", "NumberFormatException: error while parseInt(" +
          stringNbCopy + ").\n" + e.getMessage());
      // keep last value if there is a NumberFormatException
      requestedCopyQty = jc.getCopyQty();
    }
    jc.setCopyQty(requestedCopyQty);
    jc.cleanForEnforcingCall();

    // if we have to enforce the number of copies
    if (jc.isEnforce()) {
      // we have to perform it ONLY on jobs from the current selection
      applyAdvancedOptions("bwButton.onClick");
    } else {
      ccs.advancedJobList(
          dac.getAccCenter().getSelectedAcc(),
          PendingJob.this,
          jc.getSelectedJobIds(),
          true);
    }
  }

  private void callJobListFromCocad() {
    CocadClientService ccs = dac.getCocadClientService();
    // When anything is enforced, the advanced options for the selection are requested instead of
    // the plain job list.
    if (jc.isEnforce()) {
      applyAdvancedOptions("callJobListFromCocad");
    } else {
      ccs.getJobList(this);
    }
  }

  /**
   * If we want to record the last selection then this method will do nothing. Otherwise, when every
   * pending job is selected, it will erase the job selection and the current price.
   */
  private void eraseSelectionIfRequired() {
    // The selection is kept when auto-selection or enforcing is on, and also when only part of the
    // pending jobs is selected. Only a selection covering every pending job is erased, together
    // with the pending price.
    if (devParam.isJobAutoSelection() || jc.isEnforce()) {
      // do nothing because we want to save the last selection
      return;
    } else if (jc.getSelectedJobSize() < jc.getJobPendingNumber()) {
      // some jobs are not selected: keep the selection
      return;
    }
      
    // otherwise we do erase the selected price
    Logs.error(className, "callJobListFromCocad", "we don't want to preselect all jobs so we shall set total price to 0." 
      + Logs.showCallHierarchy("eraseSelectionIfRequired"));
    jc.setJobPendingPrice(0);
    
    // then erase the collection of jobs
    jc.cleanSelectedJob();
  }

  // ------------------ receiving the return value --------------------
  /**
   * Fire the event queue for the WSDL for delete one job
   * 
   * @param iRetCode the return code value
   * @param result useful value
   */
  private void fireDeleteJobEvent(int iRetCode, Map result) {
    if (iRetCode == JSONReturnCode.OK.getValue()) {
      String jobID = (String) result.get("delete_job_release_job");
      // A delete answer with id "0" while everything is selected clears the whole job center and
      // the adapter. Any other id removes only the first selected job with that id.
      if (jc.isAllJobsSelected() && "0".equals(jobID)) {
        jc.removeAllJob();
        adapter.clearItems();
      } else {
        Logs.info(className, "fireDeleteJobEvent", "jobID found to remove from the list: " + jobID);

        // BEGIN remove from the memory
        List<Job> selectedJobList = Collections.synchronizedList(new LinkedList<Job>());
        selectedJobList.addAll(jc.getSelectedJobList());

        for (int i = 0; i < selectedJobList.size(); i++) {
          Job job = (selectedJobList.get(i));
          if (job.getId().equals(jobID)) {
            Logs.info(className, "fireDeleteJobEvent", "remove: " + job.getId());
            jc.removeJob(job);
            break;
          }
        }
        // END remove from the memory
      }
      Logs.info(className, "fireDeleteJobEvent", "pending job: - price: " +
          jc.getJobPendingPrice() + " - number: " + jc.getJobPendingNumber());
    }
  }

  /**
   * Fire the event queue for the job list and then update user view
   * 
   * @param iRetCode the return code
   * @param result useful value
   */
  private void fireJobListEvent (int iRetCode, Map result) {
    Logs.debug(className, "fireJobListEvent", "iRetCode: " + iRetCode + ", result map = " + result);

    // Any code other than OK or NO_CONTENT logs the user out. NO_CONTENT is handled like OK and
    // still reads the map.
    if ((iRetCode != JSONReturnCode.OK.getValue()) && (iRetCode != JSONReturnCode.NO_CONTENT.getValue())) {
      new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
    } else {
      // if result is correct
      if (result != null) {
        // retrieve the basic properties and insert them to
        // jobCenter

        String jobPendingTotalPrices = (String) result.get("job_prices");
        String hasMore = (String) result.get("has_More");
        String stringJobListNumber = (String) result.get("number");

        Logs.debug(className, "fireJobListEvent", "jobPendingTotalPrices: " + jobPendingTotalPrices +
            ", hasMore: " + hasMore + ", jobListNumber: " + stringJobListNumber);

        jc.setJobPendingPrice(jobPendingTotalPrices);

        jc.setHas_more(UtilsString.isTrue(hasMore));
        // A missing or non-numeric count is logged, and the previous pending number is kept.
        try {
          jc.setJobPendingNumber(Integer.parseInt(stringJobListNumber));
        } catch (Exception e) {
          Logs.error(className, "fireJobListEvent", "Exception: " + e.getMessage());
        }

        String stringEnvDiox = (String) result.get("env_impact_diox");
        String stringEnvEnergy = (String) result.get("env_impact_energy");
        String stringEnvWater = (String) result.get("env_impact_water");
        Logs.debug(className, "fireJobListEvent", "EnvImpactDiox: " + stringEnvDiox + 
            ", EnvImpactEnergy: " + stringEnvEnergy + ", EnvImpactWater: " + stringEnvWater);
        // environnement information
        try {
          float envDioxyde = Float.parseFloat(stringEnvDiox);
          float envEnergy = Float.parseFloat(stringEnvEnergy);
          float envWater = Float.parseFloat(stringEnvWater);
          jc.setEnvImpactDiox(envDioxyde);
          jc.setEnvImpactEnergy(envEnergy);
          jc.setEnvImpactWater(envWater);
        } catch (Exception e) {
          Logs.error(className, "fireJobListEvent", "Can't get environmental information");
        }

        // retrieve the joblist and insert them to
        // jobCenter
        if (null != result.get("joblist")) {
          jc.handleJobList(result.get("joblist"));
        }
        reloadUI();
      } else {
        new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
      }
    }
  }


  /**
   * fire event after receiving the advanced job list event
   * @param iRetCode
   * @param result
   */
  private void fireAdvJobListEvent(int iRetCode, Map result) {
    // In the advanced list handler, both a non-OK code and a null map lead to logout. NO_CONTENT
    // is not accepted here, unlike in the plain job list handler.
    if (iRetCode == JSONReturnCode.OK.getValue()) {
      if (result != null) {

        String jobPendingTotalPrices = (String) result.get("job_prices");

        jc.setJobPendingPrice(jobPendingTotalPrices);

        jc.setHas_more(
            UtilsString.isTrue(
                (String) result.get("has_More")));

        try {
          String stringEnvDiox = (String) result.get("env_impact_diox");
          String stringEnvEnergy = (String) result.get("env_impact_energy");
          String stringEnvWater = (String) result.get("env_impact_water");

          float envDioxyde = Float.parseFloat(stringEnvDiox);
          float envEnergy = Float.parseFloat(stringEnvEnergy);
          float envWater = Float.parseFloat(stringEnvWater);

          // environnement information
          jc.setEnvImpactDiox(envDioxyde);
          jc.setEnvImpactEnergy(envEnergy);
          jc.setEnvImpactWater(envWater);
        } catch (Exception e) {
          Logs.error(className, "fireAdvJobListEvent", "Can't get environmental information");
        }

        // retrieve the joblist and insert them to
        // jobCenter
        if (null != result.get("joblist")) {
          jc.handleJobList(result.get("joblist"));
        }
        reloadUI();

      } else {
        new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
      }
    } else {
      new LogoutRequestCommand(new LogoutResultReceiver(getApplicationContext())).execute(getApplicationContext());
    }
  }
  
  /**
   * Fire the event queue for the release job list
   * 
   * @param iRetCode the return code
   * @param result useful value
   */
  private void fireReleaseJobListEvent(int iRetCode, Map result) {
    // A successful list release removes either every job or each selected job from the job center.
    // Other return codes leave the local state untouched.
    if (iRetCode == JSONReturnCode.OK.getValue()) {
      // print the job ok, so we can remove it from the job center

      if (jc.isAllJobsSelected()) {
        jc.removeAllJob();
      } else {
        // This is a copy of the selection, so removeJob can change the original during the loop.
        List<Job> selectedJobList = Collections.synchronizedList(new LinkedList<Job>());
        selectedJobList.addAll(jc.getSelectedJobList());
        for (int i = 0; i < selectedJobList.size(); i++) {
          Job job = (selectedJobList.get(i));
          jc.removeJob(job);
        }
      }
      Logs.info(className, "fireReleaseJobListEvent", "pending job: - price: " + 
          jc.getJobPendingPrice() + " - number: " + jc.getJobPendingNumber());
    }
  }

  /**
   * Fire the event queue for the WSDL to release one job. Launch the ui popup if the
   * wallet does not have enough to print it
   * 
   * @param iRetCode Return Code to check the operation
   * @param errDetails error details sent by the server
   */
  private void fireReleaseJobEvent(int iRetCode, String errDetails) {
    if (iRetCode == JSONReturnCode.OK.getValue()) {
      Logs.info(className, "fireReleaseJobEvent", "release job return: 200");
    } else {
      Logs.debug(className, "fireReleaseJobEvent", "release not ok");
      // Only the payment-required code opens a dialog. Every other failure code is only logged.
      if (iRetCode == JSONReturnCode.HTTP_PAYMENT_REQUIRED.getValue()) {
        Logs.info(className, "fireReleaseJobEvent", "HTTP_PAYMENT_REQUIRED");
        mHandler.post(new Runnable() {

          public void run() {
            Logs.info(className, "fireReleaseJobEvent", "lets toast");
            AlertDialog.Builder builder = new AlertDialog.Builder(PendingJob.this);
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                Logs.info(className, "fireReleaseJobEvent", "onClick ok => refresh");
                // Same restore-then-refresh sequence as the credit dialog. The debit that onPrint
                // applied locally is added back before asking the server again.
                refillJobData(nbJobToRemove, nbPrice);
                onRefresh();

                dialog.dismiss();
              }
            });

            // The server's error details are shown when present; a blank value falls back to the
            // generic no-credit text.
            if (StringUtils.isNotBlank(errDetails)) {
              builder.setTitle(R.string.error_popup_header)
              .setMessage(errDetails);
            } else {
              builder.setTitle(R.string.error_popup_header)
              .setMessage(R.string.no_credit);
            }
            // create the dialog and show it
            builder.create();
            builder.show();

            Logs.info(className, "fireReleaseJobEvent", "toasted !");
          }
        });
      } else {
        Logs.info(className, "fireReleaseJobEvent", "else HTTP_PAYMENT_REQUIRED");
      }
      
      Logs.info(className, "fireReleaseJobEvent", "release job return: " + iRetCode);
    }
  }

  /**
   * Event of the delete job list request: nothing is done.
   * 
   * @param iRetCode Return Code to check the operation
   * @param result useful value
   */
  private void fireDeleteJobListEvent(int iRetCode, Map result) {
  }

  /**
   * onPrint will print all jobs selected if each demand does not exceed the wallet amount
   */
  private void onPrint() {
    Logs.info(className, "onPrint",
        "-------- onPrint function || Release job -------- " + jc.getSelectedJobList().size() +
        " jobs to release ");

    AccCenter ac = dac.getAccCenter();
    Copy copyContext = dac.getCopy();

    int totalPrintJob = 0;

    if (jc.getSelectedJobList().size() > 0) {
      Logs.debug(className, "onPrint", "size list > 0");
      Logs.info(className, "onPrint", "pending job: - price: " + jc.getJobPendingPrice() +
          " - number: " + jc.getJobPendingNumber());

      // start the sound
      Buzzer.getInstance().play(0);

      // number of selected items
      nbJobToRemove = 0;
      // price of selected items
      nbPrice = 0;

      // When the selected count equals the pending count, the release goes through the all-at-once
      // path. That path sends the id "0" instead of listing ids.
      if (jc.getJobPendingNumber() == jc.getSelectedJobSize()) {
        Logs.debug(className, "onPrint", "We shall release all jobs at once");
        // we can print everything at once since every job has been choosen
        totalPrintJob += releaseAllAtOnce(ccs, ac);

      } else {
        Logs.debug(className, "onPrint", "we shall only release selected jobs " + jc.getSelectedJobList());

        // The selection is copied first because removeJob changes the job center's lists during
        // the loop below.
        List<Job> selectedJobList = new LinkedList<Job>();
        selectedJobList.addAll(jc.getSelectedJobList());
        new Thread() {
          @Override
          public void run() {
            lockPowerMode();
            lockOffline();
            lockPanelState();
            lockSystemReset();
          }
        }.start();

        // The lock is taken on the job center's selected list, and the loop works on the copy made
        // above.
        synchronized (jc.getSelectedJobList()) {
          // release the selected jobs
          List<String> jobIds = new LinkedList<String>();

          for (Job j : selectedJobList) {
            jobIds.add(j.getId());
            nbJobToRemove++;
            nbPrice += j.getPrice();

            // Same page formula as the all-at-once path. Example: 1 black-and-white page, 0 colour
            // pages and 5 copies adds 5.
            totalPrintJob += (j.getPages_nb() + j.getPages_col()) * j.getCopy_nb();
          }

          // check if we have enough credit to release the jobs
          if (userHaveEnoughCredit(nbPrice, gpUser)) {
            ccs.releaseJobList(jobIds, ac.getSelectedAcc(), this);
            for (Job j : selectedJobList) {
              // now the jobCenter has to handle the selected job list
              jc.removeJob(j);

              HashMap<String, Object> hashMap = adapter.getItemByJobID(j.getId());
              // remove the jobId from the view
              adapter.removeItemByObject(hashMap); // for the animation
              // and for the View
              adapter.animatedDeleteRow(j.getId());
            }

            Logs.info(className, "onPrint", "Jobs " + jobIds + " are released ONE BY ONE.");
          } else {
            Logs.warning(className, "onPrint", "user " + gpUser + " doesn't have enough credit.");
          }
        }
      }

      // Nothing was released when the credit does not cover the selection: no debit and no print
      // count are recorded, so the dialog has nothing to add back.
      if (gpUser.isLimited() && nbPrice > gpUser.getUserCredit()) {
        nbJobToRemove = 0;
        nbPrice = 0;
        return;
      }

      // environnement information
      envDioxyde = 0;
      envEnergy = 0;
      envWater = 0;

      // set new printionByGespage as true and update the number of print
      jc.setEnforceBW(false);
      jc.setEnforceCopyQty(false);
      jc.setEnforceDuplex(false);
      copyContext.setPrintByGespage(true);
      Logs.info(className, "onPrint", "------ print by gespage ------");
      Logs.info(className, "onPrint", "number of copy: " + totalPrintJob);
      copyContext.setNumberOfPrintByGespage(totalPrintJob);
    } else {
      // if the size of the list < 1: error sound
      Buzzer.getInstance().play(1);
      Logs.debug(className, "onPrint", "size list < 1. NO job selected to be released.");
      return;
    }

    // This runs only after the credit check passed, so credit and the pending counters are
    // debited by nbPrice and nbJobToRemove.
    updateJobData(nbJobToRemove, nbPrice);
    adapter.notifyDataSetChanged();
    updateUIAfterAction();
  }

  /**
   * If we can print all jobs at once then make a post request and test the user credit amount
   * 
   * @param ccs the cocad client service
   * @param ac the accounting center holding the selected accounting code
   * @return the number of printed pages
   */
  private int releaseAllAtOnce(CocadClientService ccs, AccCenter ac) {
    Logs.warning(className, "releaseAllAtOnce", "we want to release all " + jc.getSelectedJobSize() + " at once.");
    List<Job> listJobs = jc.getJobList();
    
    int nbPrintJob = 0;
    // The price is summed over the full job list, not the selection; both are the same set on this
    // path. nbPrice accumulates into the field that onPrint reset to 0 just before.
    for (int i = 0; i < listJobs.size(); i++) {
      Job j = listJobs.get(i);
      // Printed sheets count black-and-white plus colour pages, multiplied by copies. Example: 3
      // black-and-white pages, 2 colour pages and 2 copies gives (3+2)*2 = 10.
      nbPrintJob += (j.getPages_nb() + j.getPages_col()) * j.getCopy_nb();

      nbPrice += j.getPrice();
    }

    // check if we have enough credit to release the jobs
    if (userHaveEnoughCredit(nbPrice, gpUser)) {
      // The id "0" stands for all pending jobs, and the credit check has already covered the
      // summed price of the whole list. The local list and the adapter are emptied right after the
      // request is sent, without waiting for the answer.
      ccs.releaseJob("0", ac.getSelectedAcc(), this);
      // now the jobCenter has to handle the selected job list
      // and memorize the result into the jobpending list
      jc.removeAllJob();
      adapter.clearItems();

      Logs.info(className, "releaseAllAtOnce", "ALL Jobs are released.");
    } else {
      Logs.warning(className, "releaseAllAtOnce", "user " + gpUser + " doesn't have enough credit.");

      // With insufficient credit the page count is still returned, and nothing is removed locally.
      // nbJobToRemove and the enforce flags are left unchanged.
      return nbPrintJob;
    }

    // This reads the pending count after removeAllJob has run, and the value is what updateJobData
    // later subtracts from the pending counter.
    nbJobToRemove = jc.getJobPendingNumber();

    jc.setEnforceBW(false);
    jc.setEnforceCopyQty(false);
    jc.setEnforceDuplex(false);


    return nbPrintJob;
  }

  /**
   * @param nbPrice price of the selected job
   * @return false if the user does not have enough credit
   */
  private boolean userHaveEnoughCredit(float nbPrice, final GpUser user) {
    boolean userHaveEnoughCredit = true;
    // if user is limited
    Logs.info(className, "userHaveEnoughCredit", "userCredit " + user.getUserCredit() +
        " Price " + nbPrice);
    // Unlimited users always pass. A limited user fails only when the price is strictly greater
    // than the credit, so a price equal to the credit is accepted.
    if (user.isLimited() && nbPrice > user.getUserCredit()) {
      Logs.info(className, "userHaveEnoughCredit", nbPrice + ">" + user.getUserCredit());

      // The dialog is posted to the handler so it is built on the thread that owns mHandler. The
      // check itself returns false immediately, without waiting for the user.
      mHandler.post(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(PendingJob.this);
          builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              Logs.info(className, "userHaveEnoughCredit", "onClick ok => refresh");
              // OK adds back the nbJobToRemove and nbPrice field values at the moment of the
              // click, which are 0 after a failed check in onPrint, then reloads the list.
              refillJobData(nbJobToRemove, nbPrice);
              onRefresh();

              dialog.dismiss();
            }
          });
          builder.setTitle(R.string.error_popup_header)
          .setMessage(R.string.no_credit);
          // create the dialog and show it
          builder.create();
          builder.show();
        }
      });

      userHaveEnoughCredit = false;
    }

    return userHaveEnoughCredit;
  }

  // ------------------ IU gestion ------------------//
  /**
   * Refresh button
   */
  private void onRefresh() {
    // hide the view
    ListView listView = (ListView) findViewById(R.id.jobListView);
    listView.setVisibility(View.INVISIBLE);
    Logs.debug(className, "OnRefresh", "show progressbar");
    ((ProgressBar) findViewById(R.id.progressBarJobs)).setVisibility(View.VISIBLE);

    // get job list and then displays the result
    String selectedMsg = subView.getResources().getString(R.string.jobs_selection, 0, 0);
    nbSelectedJobTextViewID.setText(selectedMsg);

    // start the sound
    Buzzer.getInstance().play(0);

    // Both branches clean the job center and then request the list. The selection counter shows
    // 0/0 while the spinner is visible.
    if (devParam.isJobAutoSelection()) {
      cleanAndChooseAll();
    } else {
      // tell to the CocadClientService we want to update the jobList.
      jc.clean();
      callJobListFromCocad();
    }
  }

  /**
   * Clean the job center and ask the job list again.
   */
  private void cleanAndChooseAll() {
    // clean the job list and prepare the cocad client to be fired
    jc.clean();
    Logs.info(className, "cleanAndChooseAll", "calling getJobList");
    callJobListFromCocad();
  }

  /**
   * Delete every job selected by the user.
   */
  private void onTrash () {
    Logs.debug(className, "onTrash", "-------- onTrash function || delete job --------");

    CocadClientService ccs = dac.getCocadClientService();

    if (jc.getSelectedJobList().size() > 0) {
      Logs.debug(className, "onTrash", "size list > 0");

      // start the sound
      Buzzer.getInstance().play(0);

      nbJobToRemove = 0;
      nbPrice = 0;

      // Deleting everything uses the id "0" in one request. nbJobToRemove and nbPrice are then
      // read back from the job center after removeAllJob has run.
      if (jc.getSelectedJobSize() == jc.getJobPendingNumber()) {
        // we use a force trash all job api 
        Logs.info(className, "onTrash", "We shall delete all " + jc.getJobPendingNumber() + " jobs at the same time.");

        ccs.deleteJob("0", this);
        // now the jobCenter has to handle the selected job list
        // and memorize the result into the jobpending list
        jc.removeAllJob();

        // remove all data from the view at once
        adapter.clearItems();
        nbJobToRemove = jc.getJobPendingNumber();
        nbPrice = jc.getJobPendingPrice();
      } else {
        Logs.info(className, "onTrash", "We shall delete " + jc.getSelectedJobList());


        LinkedList<Job> selectedJobList = new LinkedList<Job>();
        selectedJobList.addAll(jc.getSelectedJobList());

        synchronized (jc.getSelectedJobList()) {
          // A partial delete sends one request per job and removes each job from the job center
          // and the adapter as it goes, without waiting for the server's answer.
          for (Job job : selectedJobList) {
            Logs.info(className, "onTrash", "jobId to delete: " + job.getId() + " title: " + job.getTitle());

            // call delete job (= remove only one job) from api
            ccs.deleteJob(job.getId(), this);
            nbJobToRemove++;
            nbPrice += job.getPrice();

            // now the jobCenter has to handle the selected jobs
            // and memorize the result into the jobpending list
            jc.removeJob(job);

            // remove the jobId from the view
            HashMap<String, Object> hashMap = adapter.getItemByJobID(job.getId());
            adapter.removeItemByObject(hashMap); // for the animation
            // and for the View
            adapter.animatedDeleteRow(job.getId());
          }
        }
      }
      envDioxyde = 0;
      envEnergy = 0;
      envWater = 0;

      // The third argument 0 leaves the user credit unchanged; only the pending number and pending
      // price are reduced.
      updateJobData(nbJobToRemove, nbPrice, 0f);
      adapter.notifyDataSetChanged();
      // The enforce flags are cleared after a delete, just as after a print.
      jc.setEnforceBW(false);
      jc.setEnforceCopyQty(false);
      jc.setEnforceDuplex(false);

      // refresh the view manually
      updateUIAfterAction();
    } else {
      Logs.debug(className, "onTrash", "size list < 1");

      // error sound
      Buzzer.getInstance().play(1);
    }
  }

  // ================================= PRIVATE METHODS

  /**
   * populate the JobList.
   * 
   * @return the list of jobs to diplay in a Simple Adapter <b>mapping</b> with the jobs_row.xml file<BR>
   *         with job_id, title, selected, descr, page, price and acc_code
   */
  private List<Map<String, Object>> populateJobList() {
    Logs.debug(className, "populateJobList", "We will build a list of jobs even if the list is empty.");

    List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();

    List<Job> jobList = jc.getJobList();
    for (int i = 0; i < jobList.size(); i++) {
      Job jcJob = (jobList.get(i));
      Map<String, Object> row = new HashMap<String, Object>();

      // add the job id
      row.put("job_id", jcJob.getId());

      // trimming the name of the Jobs List
      String jobTitle = UtilsString.truncateWithEllipsis(jcJob.getTitle(), numberTitleCharDisplayed, numberEndTitleCharDisplayed);
      Logs.debug(className, "populateJobList", jcJob.getId() + " jobTitle = " + jobTitle);

      row.put("title", jobTitle);

      row.put("selected", jcJob.isIsSelected());

      // ---------- DATES HANDLING ---------- //
      // example: "date.today, 04:43 pm, 4 pages, bw, simplex, x2"
      long currTimmestamp = jcJob.getTimeStamp();

      int selTotalPages = jcJob.getTotalPages();

      String descr = UtilsDate.getTimeRepresentation(getResources(), currTimmestamp) + ", ";

      // and the total number of pages
      descr +=
          selTotalPages > 1
            ? (getResources().getString(R.string.how_many_pages, selTotalPages))
            : (getResources().getString(R.string.one_page));
      descr += ", ";

      // the kind of print: BW, Color or Both
      int nbPages = 0;
      // A job with both colour and black-and-white pages is labelled with both, and its page count
      // is the sum. A job with neither shows no type label and a page count of 0.
      if ((jcJob.getPages_col()) > 0 && (jcJob.getPages_nb() > 0)) {
        // if we have a mix between BW and color
        descr += getResources().getString(R.string.bw);
        descr += "," + getResources().getString(R.string.color);
        nbPages = jcJob.getPages_col() + jcJob.getPages_nb();
      } else if (jcJob.getPages_nb() > 0) {
        descr += getResources().getString(R.string.bw);
        nbPages = jcJob.getPages_nb();
      } else if (jcJob.getPages_col() > 0) {
        descr += getResources().getString(R.string.color);
        nbPages = jcJob.getPages_col();
      }

      // and the way simplex or duplex
      if (jcJob.isDuplex()) {
        descr += ", " + getResources().getString(R.string.duplex);
      } else {
        descr += ", " + getResources().getString(R.string.simplex);
      }

      // display the amount of copies
      if (jcJob.getCopy_nb() > 1) {
        descr += ", x" + jcJob.getCopy_nb();
      }

      // then we can display the accounting code
      if (gpUser.isIsAccActive() && StringUtils.isNotBlank(jcJob.getAcc_code())) {
        row.put("acc_code", jcJob.getAcc_code());
      }

      row.put("descr", descr);

      row.put("page", Integer.toString(nbPages));

      // scale the price before displaying it
      String scaledPrice = UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(jcJob.getPrice(), srvParam.getPriceScale()), 
              srvParam.getNumberOfDecimal()) + " " + srvParam.getMoneyCode();

      row.put("price", scaledPrice);

      row.put("selected", jcJob.isIsSelected());

      list.add(row);
    }

    return list;
  }

  /**
   * Refill job data from nbJobToRemove, nbPrice to the totalCost and nbJob selection
   * 
   * @param NB number of job to add to the pending nb counter
   * @param PRICE the price to add to the pending total counter
   */
  private void refillJobData(int NB, float PRICE) {
    // The two-argument form credits the user with the same amount it adds back to the pending
    // price.
    refillJobData(NB, PRICE, PRICE);
  }

  /**
   * Refill the job data from nbJobToRemove, nbPrice to the totalCost and nbJob selection and then refill
   * the wallet with accountCredit
   * 
   * @param NB removed job number, assumed positive
   * @param PRICE price of the jobs that has been removed
   * @param ACCOUNT_CREDIT price that should be added back to the user credit
   */
  private void refillJobData(int NB, float PRICE, float ACCOUNT_CREDIT) {
    // This undoes updateJobData. Running both with the same values leaves credit, pending count
    // and pending price where they started, unless updateJobData stopped the pending ones at 0.
    gpUser.setUserCredit(gpUser.getUserCredit() + ACCOUNT_CREDIT);

    Logs.info(className, "refillJobData", "nbJob processing: " + NB);
    jc.setJobPendingNumber(jc.getJobPendingNumber() + NB);
    Logs.info(className, "refillJobData", "JobPendingNumber after job processing: " + jc.getJobPendingNumber());
    jc.setJobPendingPrice(jc.getJobPendingPrice() + PRICE);
  }

  /**
   * Reload the activity by restarting its own intent.
   */
  private void reloadUI() {
    // The refresh flag must be set before finish so that onDestroy keeps the job selection across
    // the restart.
    jc.setOnRefresh(true);

    // The activity restarts itself with its own intent. The flags suppress the transition
    // animation and reuse an existing instance if one is on the stack.
    Intent i = getIntent();
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    finish();
    startActivity(i);
  }

  /**
   * Update The listener of imageButton Print, trash, refresh, choose all and accounting code
   */
  public void buildImageButtonListeners() {
    // printButton
    final View printButton = findViewById(R.id.print);
    // The Trash Icon
    final View trashButton = findViewById(R.id.trash);
    // The refresh icon
    final View refreshButton = findViewById(R.id.reload);

    // accounting code Icon
    final View accButton = findViewById(R.id.activity);

    // choose All button
    final View chooseButton = findViewById(R.id.chooseAll);

    printButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Logs.info(className, "buildImageButtonListeners", "print clicked");
        onPrint();
      }
    });

    trashButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Logs.info(className, "buildImageButtonListeners", "trash clicked");
        onTrash();
      }
    });

    refreshButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Logs.info(className, "buildImageButtonListeners", "refresh clicked");
        onRefresh();
      }
    });

    chooseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        JobCenter jc = dac.getJobCenter();

        // Choose-all toggles the flag, then selects every job or clears the selection to match. If
        // the list is empty, a fetch is requested first.
        jc.setAllJobsSelected(!jc.isAllJobsSelected());

        // ask the job list when there is none
        if ((jc.getJobList() == null) || ((jc.getJobList().isEmpty()))) {
          callJobListFromCocad();
        }

        
        if (jc.isAllJobsSelected()) {
          jc.selectAllJobs();
          Logs.warning(className, "chooseAll.onClick", "We want to select every job even if conf_job_auto_selection is false");
        } else {
          jc.cleanSelectedJob();
          Logs.warning(className, "chooseAll.onClick", "We want to unselect every job");
        }

        // The whole screen is rebuilt so every row and counter reflects the new selection, and the
        // spinner is hidden afterwards.
        buildPendingJobScreen();
        updateUI();
        
        Logs.debug(className, "chooseAll.onClick", "hide progressbar");
        ((ProgressBar) findViewById(R.id.progressBarJobs)).setVisibility(View.GONE);
      }
    });
    
    if (gpUser.isIsAccActive()) {
      final Intent accIntent = new Intent(this, BillingCode.class);

      accButton.setVisibility(View.VISIBLE);
      accButton.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          startActivityForResult(accIntent, 0);
        }
      });
    } else {
      accButton.setVisibility(View.GONE);
    }

  }

  /**
   * After one button is pushed we can came to this function back We check if resultCode == RESULT_OK then
   * parse
   * 
   * @param requestCode the request sent by the result
   * @param resultCode useful value to check
   * @param data extra data
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Check which request we're responding to
    if (requestCode == 0) {
      if (resultCode == RESULT_OK) {
        AccCenter ac = dac.getAccCenter();

        TextView text = (TextView) findViewById(R.id.selectedBillingCodeID);
        text.setVisibility(View.VISIBLE);
        text.setText(ac.getSelectedAcc());

        reloadUI();
      }
    }
  }

  /**
   * Update total cost, nbJob selection and the wallet with nbJobToRemove and nbPrice
   * 
   * @param NB amount of jobs to remove
   * @param PRICE price to discount from the total cost and the wallet
   */
  private void updateJobData(int NB, float PRICE) {
    // The two-argument form debits the user's credit by the same price it removes from the pending
    // total.
    updateJobData(NB, PRICE, PRICE);
  }

  /**
   * update user info and jobCenter with 3 parameters
   * @param NB number of object selected
   * @param PRICE price of the oject
   * @param ACCOUNT_CREDIT credit of the account
   */
  private void updateJobData(int NB, float PRICE, float ACCOUNT_CREDIT) {
    gpUser.setUserCredit(gpUser.getUserCredit() - ACCOUNT_CREDIT);

    Logs.info(className, "updateJobData", "nbJob processing: " + NB);
    // The pending count and price go down to 0 at most: a release of all has already cleared them
    // (removeAllJob), and a narrowed selection or an enforcing call has reset them.
    jc.setJobPendingNumber(Math.max(0, jc.getJobPendingNumber() - NB));
    Logs.info(className, "updateJobData", "JobPendingNumber after job processing: " + jc.getJobPendingNumber());
    jc.setJobPendingPrice(Math.max(0, jc.getJobPendingPrice() - PRICE));
  }

  /**
   * Update cost and number AFTER animation
   * 
   */
  private void updateUI() {
    // update the wallet credit
    // if the card is not unlimited update the user credit
    if (gpUser.isLimited()) {
      String scaledCredit =
          UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(gpUser.getUserCredit(),
              srvParam.getPriceScale()),
              srvParam.getNumberOfDecimal());

      String moneyCode = srvParam.getMoneyCode();

      Logs.info(className, "updateUI", "wallet: " + scaledCredit + " " + moneyCode);

      String labelHowMuchCredit = subView.getResources().getString(R.string.how_much_credit,
          scaledCredit, moneyCode);

      walletTextViewID.setText(labelHowMuchCredit);
    } else {
      walletTextViewID.setText("");
    }

    // update the number of job selected
    int jobSizeSelected = jc.getSelectedJobSize();

    Logs.info(className, "updateUI", getResources().getString(R.string.selected) + ": " +
        jobSizeSelected + "/" + jc.getJobList().size());

    String selectedMsg = subView.getResources().getString(R.string.jobs_selection, 
        jobSizeSelected, jc.getJobList().size());

    nbSelectedJobTextViewID.setText(selectedMsg);

    // update the total cost
    List<Job> sjl = jc.getSelectedJobList();
    // The shown total is recomputed from the selected jobs' prices, not taken from the server's
    // pending price. An empty selection also resets the impact totals to 0.
    float totalPriceValue = 0;
    for(int i=0; i < sjl.size(); i++) {
      totalPriceValue += sjl.get(i).getPrice();
    }

    if (sjl.isEmpty()) {
      envDioxyde = 0;
      envEnergy = 0;
      envWater = 0;
    }

    String scaledTotalPrice = UtilsMaths.toFixedStringFloat(
        UtilsMaths.getScaledPrice(totalPriceValue, srvParam.getPriceScale()),
        srvParam.getNumberOfDecimal());

    Logs.info(className, "updateUI", "jobPendingPrice: " + totalPriceValue + 
        ", priceScale: " + srvParam + ", nbDecimal: " + srvParam.getNumberOfDecimal());
    Logs.info(className, "updateUI", "total cost scaled: " + UtilsMaths.getScaledPrice(totalPriceValue, srvParam.getPriceScale()));

    totalCostTextViewID.setText(getResources().getString(R.string.total_cost, 
        scaledTotalPrice, srvParam.getMoneyCode()));

    // environnement information
    dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));
    energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));
    waterValue.setText(envWater / 1000 + " " + getResources().getString(R.string.m_eterm_water_unit));

    // rebuild the Job List in order to see the selected item
    buildJobListUI();
  }

  /*
   * Update wallet, selection, cost and environmental values after a print or delete action
   */
  private void updateUIAfterAction() {
    // manage the wallet credit
    if (gpUser.isLimited()) {
      Logs.info(className, "updateUIAfterAction", "walletTextViewID: " + walletTextViewID);

      // requires: scale the price
      String scaledCredit = UtilsMaths.toFixedStringFloat(
          UtilsMaths.getScaledPrice(gpUser.getUserCredit(), srvParam.getPriceScale()), 
          srvParam.getNumberOfDecimal());

      String moneyCode = srvParam.getMoneyCode();

      Logs.info(className, "updateUIAfterAction", "wallet: " + scaledCredit + " " + moneyCode);

      String labelHowMuchCredit = subView.getResources().getString(R.string.how_much_credit, 
          scaledCredit, moneyCode);

      walletTextViewID.setText(labelHowMuchCredit);
    } else {
      walletTextViewID.setText("");
    }

    // update the number of job selected
    Logs.info(className, "updateUIAfterAction", "JobPendingNumber during the update ui after action: " + jc.getJobPendingNumber());

    String selectedMsg = subView.getResources().getString(R.string.jobs_selection, 
        0, jc.getJobPendingNumber());

    nbSelectedJobTextViewID.setText(selectedMsg);

    // update total job price
    String scaledTotalPrice = "0 ";

    totalCostTextViewID.setText(getResources().getString(R.string.total_cost, 
        scaledTotalPrice, srvParam.getMoneyCode()));

    // environnement information
    dioxydeValue.setText(envDioxyde + " " + getResources().getString(R.string.m_eterm_dioxyde_unit));
    energyValue.setText(envEnergy + " " + getResources().getString(R.string.m_eterm_energy_unit));
    waterValue.setText(envWater / 1000 + " " + getResources().getString(R.string.m_eterm_water_unit));
  }

  // ============================================================

  // -----System keyboard button locker-----
  /**
   * Application broadcast LOCK_POWER_MODE4 intent (POWER_MODE_ENGINE_OFF)
   * 
   * @return result of the broadcast 
   */
  public boolean lockPowerMode() {
    Logs.info(className, "lockPowerMode", "Application broadcast LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF)");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE");
    intent.putExtra("PACKAGE_NAME", packageName);
    intent.putExtra("POWER_MODE", 4);

    Logs.info(className, "lockPowerMode", "PACKAGE_NAME=" + packageName + ", POWER_MODE=4");

    Bundle resultBundle = syncExecSendOrderedBroadCast(intent);
    // A null bundle is logged as a timeout and mapped to false, so callers never see an exception
    // for a missing answer.
    if (resultBundle == null) {
      Logs.error(className, "lockPowerMode", "LOCK_POWER_MODE request : No response.(timeout)");
      return false;
    }
    Logs.info(className, "lockPowerMode", "result for LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF) = " +resultBundle.get("RESULT"));

    // The result is read from the RESULT key of the returned bundle and cast to Boolean, so the
    // receiver is expected to put a Boolean there.
    return (Boolean) resultBundle.get("RESULT");
  }

  /**
   * Method using broadcast parameter unlockPowerMode
   * 
   * @return always true
   */
  public boolean unlockPowerMode() {
    Logs.info(className, "unlockPowerMode", "Application broadcast UNLOCK_POWER_MODE 4 intent (FOR POWER_MODE_ENGINE_OFF)");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE");
    intent.putExtra("PACKAGE_NAME", packageName);
    intent.putExtra("POWER_MODE", 4);

    Logs.info(className, "unlockPowerMode", "PACKAGE_NAME=" + packageName + ", POWER_MODE=4");

    // Specify the appropriate permissions.
    GespageApplication.getmApplicationContext().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    return true;
  }

  /**
   * Application LOCK_OFFLINE intent
   * 
   * @return result of the LOCK_OFFLINE request, false if there is no response
   */
  public Boolean lockOffline() {
    Logs.debug(className, "lockOffline", "Application broadcast LOCK_OFFLINE intent");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE");
    intent.putExtra("PACKAGE_NAME", packageName);

    Logs.debug(className, "lockOffline", "PACKAGE_NAME=" + packageName);

    Bundle resultBundle = syncExecSendOrderedBroadCast(intent);
    if (resultBundle == null) {
      Logs.error(className, "lockOffline", "LOCK_OFFLINE request : No response.(timeout)");
      return false;
    }
    Logs.debug(className, "lockOffline", "result for LOCK_OFFLINE intent = " + resultBundle.get("RESULT"));

    return (Boolean) resultBundle.get("RESULT");
  }

  /**
   * Application UNLOCK_OFFLINE intent
   * 
   * @return always true
   */

  public boolean unlockOffline() {
    Logs.info(className, "unlockOffline", "Application broadcast UNLOCK_OFFLINE intent");
    Logs.info(className, "unlockOffline", "Try to UNLOCK_OFFLINE");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE");
    intent.putExtra("PACKAGE_NAME", packageName);

    Logs.info(className, "unlockOffline", "PACKAGE_NAME=" + packageName);

    // Specify the appropriate permissions.
    GespageApplication.getmApplicationContext().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    return true;
  }

  /**
   * Application broadcast LOCK_PANEL_STATE2 intent (PANEL_STATE_MODE_SLEEP)
   * 
   * @return result of the LOCK_PANEL_STATE2 request
   */
  public Boolean lockPanelState() {
    Logs.debug(className, "lockPanelState", "Application broadcast LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE");
    intent.putExtra("PACKAGE_NAME", packageName);
    intent.putExtra("PANEL_STATE", 2);

    Logs.debug(className, "lockPanelState", "PACKAGE_NAME=" + packageName);

    Bundle resultBundle = syncExecSendOrderedBroadCast(intent);
    if (resultBundle == null) {
      Logs.error(className, "lockPanelState", "LOCK_PANEL_STATE request : No response.(timeout)");
      return false;
    }
    Logs.debug(className, "lockPanelState", "result for LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP) = " + resultBundle.get("RESULT"));

    return (Boolean) resultBundle.get("RESULT");
  }

  /**
   * Enable the sleep mode again.
   * 
   * @return always true
   */
  public Boolean unlockPanelState(){
    Logs.info(className, "unlockPanelState", "Application broadcast UNLOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE");
    intent.putExtra("PACKAGE_NAME", packageName);
    intent.putExtra("PANEL_STATE", 2);

    Logs.info(className, "unlockPanelState", "PACKAGE_NAME=" + packageName);

    // Specify the appropriate permissions.
    GespageApplication.getmApplicationContext().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    return true;
  }

  /**
   * Lock the system reset.
   */
  public void lockSystemReset() {
    Logs.info(className, "lockSystemReset", "Application broadcast LOCK_SYSTEM_RESET intent");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET");
    intent.putExtra("PACKAGE_NAME", packageName);

    Logs.info(className, "lockSystemReset", "PACKAGE_NAME=" + packageName);

    // Specify the appropriate permissions.
    GespageApplication.getmApplicationContext().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
  }

  /**
   * Unlock the system reset.
   * 
   */
  public void unlockSystemReset() {
    Logs.info(className, "unlockSystemReset", "Application broadcast UNLOCK_SYSTEM_RESET intent");
    String packageName = GespageApplication.getmApplicationContext().getPackageName();
    Intent intent = new Intent();

    intent.setAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET");
    intent.putExtra("PACKAGE_NAME", packageName);

    Logs.info(className, "unlockSystemReset", "PACKAGE_NAME=" + packageName);

    // Specify the appropriate permissions.
    GespageApplication.getmApplicationContext().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
  }

  /**
   * Sends the ordered broadcast with a fresh result receiver and returns whatever extras it holds.
   * Every caller treats a null return as "no response" and reports failure instead of reading
   * RESULT.
   */
  private Bundle syncExecSendOrderedBroadCast(Intent intent) {
    GespageApplication.SystemResultReceiver resultReceiver = new GespageApplication.SystemResultReceiver();
    Bundle rootBundle = new Bundle();

    // Only receivers holding the SDK command permission get this ordered broadcast. rootBundle is
    // the initial result extras that the receiving side can fill in.
    sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, null, 0, null, rootBundle);

    return resultReceiver.getResultExtras();
  }
}
