package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pending jobs of a user with little credit (bob, 0.30 €, with a 1.20 € job), two more added on
 * the server: the device's own credit check, a selection printed with one copy each, a delete,
 * then a release of all that the server refuses (a job came in meanwhile), and a delete of all.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingJobTest {

    private Device d;

    @Test
    public void listsReleasesAndDeletesTheUsersJobs() throws Exception {
        d = new Device();
        d.startServer(0);
        try {
            addJob("Memo", 3);
            addJob("Note", 1);
            d.login("bob", "bob-pw", "conf_show_copy_setting_option", "true");
            // The home page is off: it hands over to the pending jobs, which fetch the list.
            Device.follow(AdvancedWelcome.class);
            Device.follow(PendingJob.class);
            // PendingJob is followed twice; the screen asserted on is the second one.
            PendingJob screen = Device.follow(PendingJob.class);
            assertEquals("3 of 3 jobs selected", text(screen, R.id.nbSelectedJobTextViewID));
            // Memo 3 copies at 0.10 is 0.30, Note 0.10, and bob's 1.20 job makes 1.60.
            assertEquals("Total: 1.60 €", text(screen, R.id.totalCostTextViewID));
            assertEquals("Credit: 0.30 €", text(screen, R.id.walletTextViewID));
            assertEquals("200.0 Wh", text(screen, R.id.energyValue));
            assertEquals("0.30 €", row(screen, "Memo").get("price"));

            // All three cost more than the credit: refused on the device, then listed again.
            screen.findViewById(R.id.print).performClick();
            Device.idle(100);
            assertEquals("Your credit is not enough.", okDialog());
            // The device-side refusal leaves the print flag down.
            assertFalse(DataAccessCenter.getInstance().getCopy().isPrintByGespage());
            screen = Device.follow(PendingJob.class);
            assertEquals(3, ((ListView) screen.findViewById(R.id.jobListView)).getCount());

            // The selection narrowed to Memo (three copies), Note added, both forced to one copy.
            click(screen, "Memo");
            click(screen, "Note");
            assertEquals("2 of 3 jobs selected", text(screen, R.id.nbSelectedJobTextViewID));
            // Memo 0.30 plus Note 0.10.
            assertEquals("Total: 0.40 €", text(screen, R.id.totalCostTextViewID));
            screen.findViewById(R.id.copyButton).performClick();
            screen = Device.follow(PendingJob.class);
            assertEquals("1", text(screen, R.id.nbCopy));
            // Forced to one copy, Memo costs 0.10.
            assertEquals("0.10 €", row(screen, "Memo").get("price"));
            screen.findViewById(R.id.print).performClick();
            Device.until("release of the two", () -> pending() == 1);
            // 30 cents of credit less 10 for Memo and 10 for Note leaves 10.
            assertEquals(10, bob().getInt("credit"));

            // The last one deleted on its own.
            click(screen, "Big manual.pdf");
            screen.findViewById(R.id.trash).performClick();
            Device.until("delete of one", () -> pending() == 0);

            // Released all at once (id 0) while the server has one more than the list: 402.
            addJob("Late", 1);
            screen.findViewById(R.id.reload).performClick();
            screen = Device.follow(PendingJob.class);
            addJob("Later", 2);
            screen.findViewById(R.id.print).performClick();
            // The refused release leaves no pending price behind on the device.
            assertEquals(0f, DataAccessCenter.getInstance().getJobCenter().getJobPendingPrice(), 0f);
            Device.until("refusal", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertTrue(okDialog().startsWith("Insufficient credit"));
            screen = Device.follow(PendingJob.class);
            // Both Late and Later show after the refusal, though the list printed from held only
            // Late.
            assertEquals("2 of 2 jobs selected", text(screen, R.id.nbSelectedJobTextViewID));

            // Choose-all toggles the whole selection; with all chosen, one delete for all (id 0).
            screen.findViewById(R.id.chooseAll).performClick();
            screen.findViewById(R.id.chooseAll).performClick();
            assertEquals("0 of 2 jobs selected", text(screen, R.id.nbSelectedJobTextViewID));
            screen.findViewById(R.id.chooseAll).performClick();
            assertEquals("2 of 2 jobs selected", text(screen, R.id.nbSelectedJobTextViewID));
            screen.findViewById(R.id.trash).performClick();
            Device.until("delete of all", () -> pending() == 0);
            // Neither the refused release nor the deletes take any credit.
            assertEquals(10, bob().getInt("credit"));
        } finally {
            d.stop();
        }
    }

    /** A one-page job in black and white, in that many copies. */
    private void addJob(String title, int copies) throws Exception {
        d.admin("POST", "job", new JSONObject().put("user", "bob").put("title", title)
                .put("nb_copy", copies).toString());
    }

    private JSONObject bob() throws Exception {
        return new JSONObject(d.admin("GET", "user/bob", null));
    }

    private int pending() {
        try {
            return bob().getJSONArray("pending").length();
        } catch (Exception e) {
            // -1 keeps a Device.until waiting, where a failed read should not pass for "no job".
            return -1;
        }
    }

    /** Closes the dialog shown last with its OK button; returns its message. */
    private static String okDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The OK button of these dialogs is the neutral one.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        return message;
    }

    private static String text(PendingJob screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Map<?, ?> row(PendingJob screen, String title) {
        ListView list = screen.findViewById(R.id.jobListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                return (Map<?, ?>) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no job " + title);
    }

    private static void click(PendingJob screen, String title) {
        ListView list = screen.findViewById(R.id.jobListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // row returns the adapter's own item, so identity picks the one row whose title
            // matches.
            if (list.getAdapter().getItem(i) == row(screen, title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }
}
