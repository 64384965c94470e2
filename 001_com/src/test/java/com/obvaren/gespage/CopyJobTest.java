package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LogoutResultReceiver;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.SdkService;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.JobInfo;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.Printer;
import jp.co.velralio.ssdk.sample.app.copy.service.CopyStateMachine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A copy job of a user with credit for two pages (0.20 €, 0.10 € a page): each original copied,
 * the count-down asks for the next one; the device counts each page; the third start is refused
 * for lack of credit and the job is cancelled. At logout the two pages reach the server and the
 * print job stopped on the device is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyJobTest {

    @Test
    public void copiesWhileTheCreditLastsAndAccountsThePages() throws Exception {
        Device d = new Device();
        d.startServer(0);
        try {
            // Credit 20 with a page priced at 10 gives exactly two pages, which matches the 0.20 €
            // and 0.10 € of the class comment.
            d.admin("POST", "user", "{\"login\":\"fred\",\"password\":\"fred-pw\",\"display_name\":\"Fred\","
                    + "\"credit\":20,\"limited\":true,\"rights\":{\"print_bw\":true,\"copy_bw\":true}}");
            // The extra arguments are key/value pairs that Device.login stores as device
            // parameters before the CoCaD chain. The suspended-job action goes with the check
            // after logout that the stopped print job ends up canceled.
            SdkService sdk = d.login("fred", "fred-pw", "conf_page_home_active", "true", "conf_suspended_job_action", "DELETE");
            Device.follow(AdvancedWelcome.class);
            // Asking again for the users' permissions starts tracking, so the detection events
            // sent by page are counted; the idle lets the request be handled first.
            sdk.requestSetPermissions();
            Device.idle(300);

            CopyStateMachine copier = ErrorManager.getInstance().getCopyHandler();
            assertNotNull(copier);
            // The first start copies the first original and shows a progress dialog; the lock on
            // system reset is broadcast for the length of the job.
            copier.procCopyEvent(CopyStateMachine.CopyEvent.REQUEST_JOB_START);
            Dialog countDown = countDown(null);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(w -> w instanceof ProgressDialog && w.isShowing()));
            assertTrue(sent("jp.co.velralio.ssdk.sample.app.scan.LOCK_SYSTEM_RESET"));
            // One A4 black page at 10 takes the credit from 20 to 10.
            page(sdk, 10);

            countDown.findViewById(R.id.btn_count_down_start).performClick();
            // The dialog passed in is excluded, so this waits for the count-down shown for the
            // second original, not the one just clicked.
            countDown = countDown(countDown);
            // The second page takes the credit from 10 to 0.
            page(sdk, 0);

            // No credit left: the next original is refused and the login-failed screen asked for.
            countDown.findViewById(R.id.btn_count_down_start).performClick();
            Device.idle(200);
            assertFalse(countDown.isShowing());
            assertTrue(sent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN", ScreenKind.LOGIN_FAILED));
            // Closing the copy dialog lets the job end; the scan flag is polled until the job is
            // over.
            ErrorManager.getInstance().closeCopyDialog();
            Device.until("end of the copy job", () -> !DataAccessCenter.getInstance().getAdvScanCenter().isScanRunning());
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(w -> w instanceof ProgressDialog && w.isShowing()));

            // Two print jobs on the device: the logout cancels the stopped one, not the one printing.
            Printer.addJob("7", "fred", "processing_stopped");
            Printer.addJob("8", "fred", "processing");
            new LogoutRequestCommand(new LogoutResultReceiver(RuntimeEnvironment.getApplication())).execute(RuntimeEnvironment.getApplication());
            // The history is empty until the server has recorded the closed copy session, so its
            // first entry marks the end of the logout.
            Device.until("end of the copy session", () -> history(d).length() > 0);
            List<String> printJobs = new ArrayList<>();
            for (JobInfo job : new Printer().getJobList(new Request()).getBody()) {
                printJobs.add(job.getJobId() + " " + job.getJobStatus());
            }
            assertEquals("[7 canceled, 8 processing]", printJobs.toString());
            JSONObject copied = history(d).getJSONObject(0);
            assertEquals("copied", copied.getString("action"));
            // The debit of 20 is two pages at 10, and the single counter shows ctr 2.
            assertEquals(20, copied.getInt("debit"));
            assertEquals(2, copied.getJSONArray("counters").getJSONObject(0).getInt("ctr"));
            assertEquals(0, new JSONObject(d.admin("GET", "user/fred", null)).getInt("credit"));
        } finally {
            d.stop();
        }
    }

    /** The count-down dialog shown after the given one. */
    private static Dialog countDown(Dialog before) throws InterruptedException {
        // Passing null the first time accepts any count-down dialog that is showing; the start
        // button's presence tells the count-down apart from other dialogs, such as the progress
        // dialog.
        Device.until("count-down", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.btn_count_down_start) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The device counts a copied A4 page in black and white. */
    private static void page(SdkService sdk, int creditLeft) throws Exception {
        // COUNT_TYPE 0 marks the event as copied pages, and DETAIL carries one monochrome,
        // one-sided, plain A4 page for fred.
        Bundle extras = new Bundle();
        extras.putInt("COUNT_TYPE", 0);
        extras.putString("DETAIL", new JSONObject().put("userID", "fred").put("count", 1).put("colorMode", "monochrome")
                .put("duplexMode", "face1").put("paperSize", "iso_a4").put("paperType", "plain").toString());
        sdk.send("jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT", extras,
                SdkService.TRACKING_EVENT_PERMISSION);
        // The wait ends only once the app has priced the page and deducted it from the local
        // credit.
        Device.until("count of a page", () -> DataAccessCenter.getInstance().getGpUser().getUserCredit() == creditLeft);
    }

    /**
     * Every broadcast since the test began is scanned, so any earlier send matches. With no screen
     * kind given only the action is compared; otherwise the SCREEN_KIND extra must equal it as
     * well.
     */
    private static boolean sent(String action, Object... screen) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : intents) {
            if (action.equals(i.getAction()) && (screen.length == 0 || screen[0].equals(i.getSerializableExtra("SCREEN_KIND")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray history(Device d) {
        try {
            return new JSONObject(d.admin("GET", "user/fred", null)).getJSONArray("history");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
