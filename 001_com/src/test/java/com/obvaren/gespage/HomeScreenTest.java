package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.jobs.ui.screen.ScanProfiles;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater.StatusUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen of a user with one billing code (taken at once) and a credit: name, account,
 * credit, and its four buttons. Then the home page is switched off on the server: the periodic
 * status brings the new device parameters, and the home screen hands over to the pending jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsTheUserAndLeadsToTheJobs() throws Exception {
        Device d = new Device();
        d.startServer(0);
        try {
            // The credit is in cents: 1500 is shown as "15.00 €".
            d.admin("POST", "user", "{\"login\":\"dave\",\"password\":\"dave-pw\",\"display_name\":\"Dave Roux\","
                    + "\"credit\":1500,\"limited\":true,\"acc_active\":true,\"acc_codes\":[\"OPS-1\"],"
                    + "\"rights\":{\"print_bw\":true,\"copy_bw\":true,\"scan_tofile\":true}}");
            // The home page is switched on for the device at login, so the home screen comes up.
            d.login("dave", "dave-pw", "conf_page_home_active", "true", "custom_logo", "logo.png");
            AdvancedWelcome home = Device.follow(AdvancedWelcome.class);
            // The device's own logo, downloaded from the server (48 px wide; the built-in one is 240).
            assertEquals(48, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.banner)).getDrawable()).getBitmap().getWidth());
            assertEquals("Dave Roux", text(home, R.id.whoAmI));
            assertEquals("Account: OPS-1", text(home, R.id.whichBillingAccount));
            assertEquals("Credit: 15.00 €", text(home, R.id.howMuchCredit));

            // Copy: the device's copy application, through the SDK service.
            home.findViewById(R.id.copy).performClick();
            Intent link = null;
            // Keeps the last matching broadcast; if there is none, link stays null and the
            // assertions below fail.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                link = "jp.co.velralio.isdk.sdkservice.system.REQ_START_LINK_ACTIVITY".equals(sent.getAction()) ? sent : link;
            }
            assertEquals(GespageApplication.getProductId(), link.getStringExtra("ID"));
            assertEquals(AdvancedWelcome.class.getName(), ((Intent) link.getParcelableExtra("SOURCE_INTENT")).getComponent().getClassName());

            home.findViewById(R.id.scan).performClick();
            Device.follow(ScanProfiles.class);
            home.findViewById(R.id.printRound).performClick();
            Device.follow(PendingJob.class);
            home.findViewById(R.id.homeButton).performClick();
            // The home button closes the screen itself instead of opening another one.
            assertTrue(home.isFinishing());

            // The home page switched off and the network log on, on the server; the status brings
            // the new parameters, then the app's log lines go to the server.
            d.admin("POST", "params", new JSONObject().put("device", Device.serial())
                    .put("props", new JSONObject().put("conf_page_home_active", "false").put("activate_log", "true")).toString());
            StatusUpdater status = new StatusUpdater(RuntimeEnvironment.getApplication(), 180);
            status.startUpdates();
            // Polls until a status round brings the switched-off home page into the device
            // parameters.
            Device.until("new device parameters", () -> !DataAccessCenter.getInstance().getDevParam().isPageHomeActive());
            // Stopped once the parameters have arrived, so no updates run after the test.
            status.stopUpdates();
            // The device record must show a non-empty log list whose first line starts with "[".
            Device.until("log lines on the server", () -> d.admin("GET", "device/" + Device.serial(), null).contains("\"logs\":[\"["));
            // A new home screen reads the new parameter and hands over to the pending jobs at
            // once.
            Robolectric.buildActivity(AdvancedWelcome.class).setup();
            Device.follow(PendingJob.class);
        } finally {
            d.stop();
        }
    }

    private static String text(AdvancedWelcome screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
