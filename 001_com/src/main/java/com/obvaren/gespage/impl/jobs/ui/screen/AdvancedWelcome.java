/*
 * Shows the signed-in user's home screen, with their name, billing account and remaining credit,
 * and wires the copy, scan, print and home buttons that lead to the other screens. onCreate sends
 * a disconnected user to the login screen, and builds the layout only when the device parameter
 * for the home page is on. When that parameter is off, it starts PendingJob instead. While a job
 * is reported in progress, onResume asks the device service, by broadcast, to lock power mode,
 * offline mode, panel sleep and system reset. onPause and onDestroy release those locks. The
 * volatile resumed flag keeps the lock thread in step with pause.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.ui.activity.AGespageActivity;

import java.util.List;
import java.util.Map;

public class AdvancedWelcome extends AGespageActivity implements ICocadWebService {
    /**
     * Written on the UI thread by onResume and onPause and read by the lock thread in onResume. It
     * is volatile so that thread sees a pause that happens while its lock broadcasts are still
     * being sent.
     */
    private volatile boolean resumed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This does not end onCreate. When the home page is off, PendingJob is started and the
        // isPageHomeActive check below then skips building the layout, so this activity stays
        // behind it with no content view.
        quitIfHomePageNotActive();
        Logs.info(className, "onCreate",
                "======================= We'll create the view ======================= user = " + dac.getGpUser());
        try {
            // A disconnected user goes to the login screen and this activity finishes. The return
            // skips the layout, so onStart later finds no howMuchCredit view.
            if (!gpUser.isConnected()) {
                // user is not connected: show the login screen
                new ShowLoginRequestCommand().execute(getApplicationContext());
                finish();
                return;
            }

            if (dac.getDevParam().isPageHomeActive()) {
                Logs.warning(className, "onCreate",
                        "We want to display ADV WELCOME page instead of PENDING JOB");
                buildAdvancedWelcome();
            }
        } catch (Throwable e) {
            // Any failure while building the screen is logged and swallowed, so the activity stays
            // open even if only part of its views were set up.
            e.printStackTrace(System.err);
            Logs.error(className, "onCreate", e.getMessage());
        }
        Logs.info(className, "onCreate",
                "======================= view created =======================");
    }

    private void quitIfHomePageNotActive() {
        Logs.info(className, "quitIfHomePageNotActive",
                "we display home page " + this + " according to parameter " +
                        "conf_page_home_active" + "=" + devParam.isPageHomeActive());
        if (!devParam.isPageHomeActive()) {
            Logs.warning(className, "quitIfHomePageNotActive",
                    "We want to quit home page and go to pending job or MFP's native page. " +
                            "boolean Extra is " + getIntent().getParcelableExtra("conf_page_home_active") +
                            ", " + "conf_page_home_active" + "=, "
                            + "conf_page_home_active" + "=" + devParam.isPageHomeActive());
            // Request code 0 is used for every screen this activity starts. Results are not told
            // apart by code.
            startActivityForResult(new Intent(this, PendingJob.class), 0);
        }
    }

    private void buildAdvancedWelcome() {
        try {
            Logs.info(className, "buildAdvancedWelcome",
                    "current instance is " + this + " so we shall display advanced_welcome.xml");
            setContentView(R.layout.advanced_welcome);

            // Who am I ?
            TextView whoAmI = (TextView) findViewById(R.id.whoAmI);
            if (whoAmI != null && gpUser != null && gpUser.getDisplayName() != null) {
                whoAmI.setText(gpUser.getDisplayName());
            }

            // Which account ?
            TextView whichBillingAccount = (TextView) findViewById(R.id.whichBillingAccount);
            if (gpUser != null && gpUser.isIsAccActive()) {
                // The account line appears only when the user has an active account. If nothing is
                // selected, the text is set to an empty string, so the view keeps its space but
                // shows nothing.
                final String selectedAcc = dac.getAccCenter().getSelectedAcc();
                String whichBillingAccountStmt = "";
                if (selectedAcc != null) {
                    whichBillingAccountStmt = whichBillingAccount.getResources().
                            getString(R.string.which_billing_account, selectedAcc);
                }
                whichBillingAccount.setText(whichBillingAccountStmt);
            } else {
                // There is no account for this user
                whichBillingAccount.setVisibility(View.GONE);
            }

            // How much credits ?
            TextView howMuchCredit = (TextView) findViewById(R.id.howMuchCredit);
            // Without the credit view, the method returns before any button listeners, logo or
            // home button are set up, so the page shows but nothing on it responds.
            if (howMuchCredit == null) {
                Logs.error(className, "buildAdvancedWelcome",
                        "Unable to find TextView with id howMuchCredit");
                return;
            }
            if (howMuchCredit.getResources() == null) {
                Logs.error(className, "buildAdvancedWelcome",
                        "Unable to find resource bundle from TextView howMuchCredit");
                return;
            }
            if (gpUser.isLimited()) {
                // The raw credit is first scaled by the server's price scale and then formatted to
                // the server's number of decimals. The result and the money code fill the two
                // format arguments of how_much_credit. For example, "12.50" and "EUR" would both
                // be inserted into that string.
                final String userCredit = UtilsMaths.toFixedStringFloat(
                        UtilsMaths.getScaledPrice(gpUser.getUserCredit(), srvParam.getPriceScale()),
                        srvParam.getNumberOfDecimal());
                String moneyCode = srvParam.getMoneyCode();
                Logs.info(className, "buildAdvancedWelcome", "wallet: "
                        + userCredit + " " + moneyCode);
                String howMuchCreditStmt = howMuchCredit.getResources().
                        getString(R.string.how_much_credit, userCredit, moneyCode);
                howMuchCredit.setText(howMuchCreditStmt);
            } else {
                // There is no credit for that user
                howMuchCredit.setVisibility(View.GONE);
                // Only when neither a credit line nor an account line is shown is the name view
                // restyled to fill the row. It gets weight 5, a left margin of 100 pixels
                // (setMargins takes pixels), right-and-centre alignment, a transparent background
                // and a 27-pixel font.
                if (!gpUser.isIsAccActive()) {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 5f);
                    param.setMargins(100, 0, 0, 0);
                    whoAmI.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    whoAmI.setLayoutParams(param);
                    whoAmI.setBackgroundColor(Color.TRANSPARENT);
                    whoAmI.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27f);
                }
            }

            Logs.debug(className, "buildAdvancedWelcome", "create advanced welcome page");
            // Order matters: if buildWelcomePageListeners returns early because the print button
            // is missing, the logo and the home button are still set up.
            buildWelcomePageListeners();
            applyLogo();
            buildHomeButton();
        } catch (Throwable caught) {
            Logs.error(className, "buildAdvancedWelcome", caught.getMessage());
        }
    }

    private void buildHomeButton() {
        ImageButton homeButton = (ImageButton) findViewById(R.id.homeButton);
        if (homeButton != null) {
            homeButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // finishAffinity finishes this activity and every activity below it in the
                        // task that shares its affinity. That leaves the device's own home screen
                        // in front. The log line runs after the call.
                        finishAffinity();
                        Logs.info(className, "homeButton.onClick",
                                "We want to display printer's native home page by invoking finishAffinity().");
                    } catch (Throwable caught) {
                        Logs.error(className, "homeButton.onClick", caught.getMessage());
                    }
                }
            });
        }
    }

    private void buildWelcomePageListeners() {
        // We get the print button
        View printButton = findViewById(R.id.printRound);
        // A missing print button stops all button wiring, including copy and scan, which are
        // looked up after this check.
        if (printButton == null) {
            Logs.error(className, "buildWelcomePageListeners",
                    "Unable to instantiate print button on welcome page.");
            return;
        }
        Logs.info(className, "buildWelcomePageListeners",
                "We will instantiate onclick listener on " + printButton);

        // copy button activation
        Copy copy = dac.getCopy();
        View copyButton = findViewById(R.id.copy);
        // Copy is allowed only when copying is permitted and the user has enough credit for a
        // copy. Clearing the colour filter removes any grey tint left from an earlier disabled
        // state. The else branch tints the button grey with MULTIPLY.
        if (copy.canCopy() && gpUser.hasCreditForCopy(copy)) {
            Logs.debug(className, "buildWelcomePageListeners",
                    "we shall enable copyButton...");
            copyButton.setEnabled(true);
            copyButton.getBackground().setColorFilter(null);

        } else {
            Logs.warning(className, "buildWelcomePageListeners",
                    "We shall disable copyButton when user credit is "
                            + gpUser.getUserCredit() + " and access map is " + copy.getACCESS_RIGHTS()
                            + " and min copy price is " + copy.getMinCopyUnitPrice());
            copyButton.setEnabled(false);
            copyButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        // A click listener is attached only to an enabled button. A disabled copy button therefore
        // never gets one in this method.
        if (copyButton.isEnabled()) {
                copyButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.info(className, "buildWelcomePageListeners",
                                "After clicking on ADV WELCOME's copy button, " +
                                        "We would like to display copy screen");
                        try {
                            // The copy request is sent as a broadcast built by
                            // getCopyAppLinkRequestIntent, not by starting an activity.
                            final Intent intent = getCopyAppLinkRequestIntent();
                            Logs.info(className, "buildWelcomePageListeners",
                                    "The user " + gpUser + " will access to " + intent);
                            sendBroadcast(intent);
                        } catch (Throwable caught) {
                            Logs.error(className, "copyRoundButton.setOnClickListener",
                                    caught.getMessage());
                        }
                        // Runs after every click, even when building or sending the broadcast
                        // threw. The credit check therefore still happens after a failed copy
                        // request.
                        showCreditError();
                    }
                });
            }

        // scan button activation
        View scanButton = findViewById(R.id.scan);
        // Scan uses the same rule as copy: permission from the copy object plus enough credit,
        // otherwise a grey tint.
        if (copy.canScan() && gpUser.hasCreditForScan(copy)) {
            scanButton.setEnabled(true);
            scanButton.getBackground().setColorFilter(null);
        } else {
            scanButton.setEnabled(false);
            scanButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        if (scanButton.isEnabled()) {
            // We load the advanced scan list
            dac.getCocadClientService().loadAdvscanList(this);
                // The intent is built once and reused for every click. The list is reloaded just
                // before each launch so ScanProfiles can see fresh profiles.
                final Intent intentToScan = new Intent(this, ScanProfiles.class);
                scanButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.info(className, "buildWelcomePageListeners",
                                "After clicking on ADV WELCOME's scan button, " +
                                        "We would like to display SCAN screen ");
                        // We reload the advanced scan list
                        dac.getCocadClientService().loadAdvscanList(AdvancedWelcome.this);
                        startActivityForResult(intentToScan, 0);
                    }
                });
            }

        // We refuse any print if gespage has been set to copy only mode.
        if (dac.getCopy().canPrint()) {
            final Intent intentToPendingJob = new Intent(this, PendingJob.class);
            printButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.info(className, "buildWelcomePageListeners",
                            "After clicking on ADV WELCOME's print button, We would like to display jobs screen "
                                    + intentToPendingJob);
                    startActivityForResult(intentToPendingJob, 0);
                }
            });
        } else {
            // We disable print request on printer
            printButton.setEnabled(false);
            printButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }


    private void showCreditError() {
        // Compares the raw, unscaled credit with the minimum copy unit price, and acts only for
        // limited users. For example, with a minimum price of 0.10 and a credit of 0.05, the
        // header turns red, shows no_credit, and the copy button is disabled. An unlimited user
        // never gets this error.
        if (dac.getCopy().getMinCopyUnitPrice() > gpUser.getUserCredit() && gpUser.isLimited()) {
            String noCredit = getResources().getString(R.string.no_credit);
            Logs.error(className, "showCreditError", "User " + gpUser
                    + "'s credit " + gpUser.getUserCredit()
                    + " is lower than copy unit price " + dac.getCopy().getMinCopyUnitPrice()
                    + " so we must stop copying and display " + noCredit);
            TextView headerId = (TextView) findViewById(R.id.headerId);
            headerId.setBackgroundColor(getResources().getColor(R.color.font_red_color));
            headerId.setText(noCredit);
            // we prevent on printer any copy request
            findViewById(R.id.copy).setEnabled(false);
        }
    }

    @Override
    public void fireEvent(CocadWebServiceName event, Map map) {
        // Only the advanced scan list event is acted on. Every event, handled or not, is then
        // logged with its map.
        if (event == CocadWebServiceName.ADVANCE_SCAN_LIST) {
            fireScanProfilesEvent(map);
        }
        Logs.info(className, "fireEvent", "event: " + event + " map: " + map);
    }

    protected void fireScanProfilesEvent(Map map) {
        AdvScanCenter advScanCenter = dac.getAdvScanCenter();
        // Expects the list under the key "adv_scans". A null map or a missing key is only logged,
        // and the scan center is left unchanged.
        if (map != null && map.containsKey("adv_scans")) {
            advScanCenter.handleAdvScanList((List) map.get("adv_scans"));
        } else {
            Logs.error(className, "fireScanProfilesEvent", "Unable to parse map " + map);
        }
    }

    /**
     * Send LOCK POWER MODE BROADCAST, prevents user from changing power mode.
     */
    public boolean lockPowerMode() {
        Logs.info(className, "lockPowerMode", "Application broadcast LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF)");

        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        // The package name tells the device service which app holds the lock. Mode 4 is sent
        // unchanged, and the matching unlock must send the same value.
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        intent_.putExtra("POWER_MODE", 4);
        Logs.info(className, "lockPowerMode", "PACKAGE_NAME=" + _pkgName + ", POWER_MODE=4");

        // A null bundle is treated as no answer from the receiver and reported as a timeout, so
        // the lock counts as not granted.
        Bundle _results = syncExecSendOrderedBroadCast(intent_);
        if (_results == null) {
            Logs.error(className, "lockPowerMode", "LOCK_POWER_MODE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockPowerMode", "result for LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF) = " +_results.get("RESULT"));
            // Only a Boolean true "RESULT" extra counts as granted; a reply without that key or
            // with any other value returns false.
            return Boolean.TRUE.equals(_results.get("RESULT"));
        }
    }

    /**
     * Send UNLOCK POWER MODE BROADCAST, allows user to change power mode again.
     */
    public boolean unlockPowerMode() {
        Logs.info(className, "unlockPowerMode", "Application broadcast UNLOCK_POWER_MODE 4 intent (FOR POWER_MODE_ENGINE_OFF)");

        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        intent_.putExtra("POWER_MODE", 4);
        Logs.info(className, "unlockPowerMode", "PACKAGE_NAME=" + _pkgName + ", POWER_MODE=4");

        // The unlock is sent as a plain broadcast, limited to receivers holding the device command
        // permission. No reply is read, so this method returns true whether or not the unlock took
        // effect.
        GespageApplication.getmApplicationContext().sendBroadcast(intent_, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }

    /**
     * LOCK Offline mode
     */
    public Boolean lockOffline() {
        Logs.info(className, "lockOffline", "Application broadcast LOCK_OFFLINE intent");

        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        Logs.info(className, "lockOffline", "PACKAGE_NAME=" + _pkgName);

        Bundle _results = syncExecSendOrderedBroadCast(intent_);
        if (_results == null) {
            Logs.error(className, "lockOffline", "LOCK_OFFLINE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockOffline", "result for LOCK_OFFLINE intent = " +_results.get("RESULT"));
            // Returns exactly what the receiver put under "RESULT". That can be null when a reply
            // arrives without that key, because the return type is the boxed Boolean.
            return (Boolean)_results.get("RESULT");
        }
    }

    /**
     * UNLOCK Offline mode
     */
    public boolean unlockOffline() {
        Logs.info(className, "unlockOffline", "Application broadcast UNLOCK_OFFLINE intent");

        Logs.info(className, "unlockOffline", "Try to UNLOCK_OFFLINE");
        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        Logs.info(className, "unlockOffline", "PACKAGE_NAME=" + _pkgName);

        // Sent without waiting for a reply, like the other unlocks, so the true result only means
        // the broadcast was sent.
        GespageApplication.getmApplicationContext().sendBroadcast(intent_, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }


    /**
     * LOCK PANEL_STATE_MODE_SLEEP
     */
    public Boolean lockPanelState() {
        Logs.info(className, "lockPanelState", "Application broadcast LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");


        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        // Panel state 2 is the value the matching unlock also sends. The two must stay equal for
        // the lock to be released.
        intent_.putExtra("PANEL_STATE", 2);
        Logs.info(className, "lockPanelState", "PACKAGE_NAME=" + _pkgName);

        // Handled like lockOffline: null extras give false, otherwise the raw "RESULT" value is
        // returned, which may be null.
        Bundle _results = syncExecSendOrderedBroadCast(intent_);
        if (_results == null) {
            Logs.error(className, "lockPanelState", "LOCK_PANEL_STATE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockPanelState", "result for LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP) = " +_results.get("RESULT"));
            return (Boolean)_results.get("RESULT");
        }
    }

    /**
     * UNLOCK PANEL_STATE_MODE_SLEEP
     */
    public boolean unlockPanelState() {
        Logs.debug(className, "unlockPanelState", "Application broadcast UNLOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");


        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        intent_.putExtra("PANEL_STATE", 2);
        Logs.debug(className, "unlockPanelState", "PACKAGE_NAME=" + _pkgName);

        GespageApplication.getmApplicationContext().sendBroadcast(intent_, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
        return true;
    }


    /**
     * LOCK System reset
     *
     */
    public void lockSystemReset() {
        Logs.info(className, "lockSystemReset", "Application broadcast LOCK_SYSTEM_RESET intent");

        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        Logs.info(className, "lockSystemReset", "PACKAGE_NAME=" + _pkgName);

        // Unlike the other three locks, this one is not ordered and reads no reply. It is sent and
        // nothing more, and the method reports nothing.
        GespageApplication.getmApplicationContext().sendBroadcast(intent_, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");

    }

    /**
     * UNLOCK System Reset
     *
     */
    public void unlockSystemReset() {
        Logs.info(className, "unlockSystemReset", "Application broadcast UNLOCK_SYSTEM_RESET intent");

        String _pkgName = GespageApplication.getmApplicationContext().getPackageName();
        Intent intent_ = new Intent();
        intent_.setAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET");
        intent_.putExtra("PACKAGE_NAME", _pkgName);
        Logs.info(className, "unlockSystemReset", "PACKAGE_NAME=" + _pkgName);

        // Unlocks system reset for the same package that the lock named, with no result read.
        GespageApplication.getmApplicationContext().sendBroadcast(intent_, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
    }


    /**
     * Sends the intent as an ordered broadcast and returns the result extras.
     */
    private Bundle syncExecSendOrderedBroadCast(Intent intent) {
        // The ordered broadcast starts with an empty Bundle as its extras, so receivers can add
        // "RESULT" to it. The null scheduler makes the result receiver run on the main thread. The
        // method returns whatever getResultExtras gives back from _receiver when it is asked.
        GespageApplication.SystemResultReceiver _receiver = new GespageApplication.SystemResultReceiver();
        sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", _receiver, null, 0, null,
                new Bundle());
        return _receiver.getResultExtras();
    }

    @Override
    protected void onResume() {
        Logs.info(className, "onResume", "onResume " + this);
        try {
            super.onResume();
            // Set before the lock thread starts, so a pause that comes later clears it and the
            // thread notices.
            resumed = true;
            // Passing 0 and 0 turns off the enter and exit animations for this screen change.
            overridePendingTransition(0, 0);
            if (!gpUser.isConnected()) {
                // user has exited
                Logs.error(className, "onResume",
                        "user " + gpUser + " is no longer connected so we must display login screen.");
                new ShowLoginRequestCommand().execute(getApplicationContext());
                finish();
            } else {
                // The four locks are requested only while jc.isJobInProgressLight() returns true.
                // They are sent from a new thread, keeping the ordered broadcasts off the UI
                // thread.
                if (jc.isJobInProgressLight()) {
                    Logs.info(className, "onResume", "job is being processed.");
                    new Thread() {
                        @Override
                        public void run() {
                            lockPowerMode();
                            lockOffline();
                            lockPanelState();
                            lockSystemReset();
                            // If the activity paused while the locks were being sent, the unlocks
                            // in onPause may already have run. Undoing the locks here means none
                            // of them stays in place after the screen is left.
                            if (!resumed) {
                                unlockPowerMode();
                                unlockOffline();
                                unlockPanelState();
                                unlockSystemReset();
                            }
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
        Logs.info(className, "onPause", "onPause " + this);
        // Cleared before unlocking so that a lock thread still running sees the pause and sends
        // its own unlocks after its locks.
        resumed = false;
        // All four unlocks are sent on every pause, even if no lock was ever requested.
        unlockPowerMode();
        unlockOffline();
        unlockPanelState();
        unlockSystemReset();
        overridePendingTransition(0, 0);
        GpUser user = dac.getGpUser();
        // The connection is checked again here, so a user who logged out while this screen was
        // open is sent to login and the activity finishes.
        if (!user.isConnected()) {
            // user has exited
            new ShowLoginRequestCommand().execute(getApplicationContext());
            finish();
        }


    }

    @Override
    protected void onStart() {
        GpUser user = dac.getGpUser();
        Logs.info(className, "onStart", "onStart with user " + user);
        super.onStart();
        // Runs each time the activity becomes visible, so a limited user's credit text is
        // refreshed after returning from copy, scan or print screens.
        if (!user.isConnected()) {
            // user has exited
            Logs.error(className, "onStart", "User " + user + " is"
                    + " not connected so we shall display login screen.");
            new ShowLoginRequestCommand().execute(getApplicationContext());
            finish();
        } else if (user.isLimited()) {
            // When onCreate skipped the layout, for example because the home page is off, this
            // lookup returns null. onStart then only logs and returns.
            TextView howMuchCredit = (TextView) findViewById(R.id.howMuchCredit);
            if (howMuchCredit == null) {
                Logs.error(className, "onStart", "Unable to find TextView with id howMuchCredit");
                return;
            }
            if (howMuchCredit.getResources() == null) {
                Logs.error(className, "onStart", "Unable to find resource bundle from TextView "
                        + "howMuchCredit");
                return;
            }
            // Uses the same scaling and formatting as buildAdvancedWelcome, so both places show
            // the credit in the same form.
            final String userCredit = UtilsMaths.toFixedStringFloat(UtilsMaths.getScaledPrice(
                    user.getUserCredit(), srvParam.getPriceScale()), srvParam.getNumberOfDecimal());
            String moneyCode = srvParam.getMoneyCode();
            Logs.info(className, "onStart", "wallet: " + userCredit + " " + moneyCode);
            String howMuchCreditStmt = howMuchCredit.getResources().getString(R.string.how_much_credit,
                    userCredit, moneyCode);
            howMuchCredit.setText(howMuchCreditStmt);
        }

    }

    @Override
    protected void onDestroy() {
        GpUser user = dac.getGpUser();
        Logs.info(className, "onDestroy", "onDestroy with user " + user);
        getApplicationContext().stopService(getIntent());
        // The locks are released again on destroy, in case the activity ends without a last pause
        // having released them.
        unlockPowerMode();
        unlockOffline();
        unlockPanelState();
        unlockSystemReset();
        finish();
        super.onDestroy();
    }
}
