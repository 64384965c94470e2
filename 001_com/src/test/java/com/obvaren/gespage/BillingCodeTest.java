package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user with twelve billing codes (alice) gets the billing codes after the server accepts her:
 * seven a page, searched, reset, paged; her pick opens the copy session, then the device logs her
 * in. The pending jobs screen opens the billing codes again.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingCodeTest {

    @Test
    public void pagesSearchesAndPicksTheBillingCode() throws Exception {
        Device d = new Device();
        d.startServer(0);
        try {
            // Device.login registers the serial, runs the CoCaD chain and the login command, and
            // returns only once the user is connected.
            SdkService sdk = d.login("alice", "alice-pw");
            BillingCode screen = Device.follow(BillingCode.class);
            // Twelve codes at seven a page give two pages: seven on page one and the remaining
            // five on page two.
            assertEquals("1 / 2", text(screen, R.id.currentPage));
            assertEquals("ENG-100", text(screen, R.id.selectedBillingCode));

            screen.findViewById(R.id.rightTriangle).performClick();
            screen = Device.follow(BillingCode.class);
            // codes lists the adapter's items in order; only the five codes left over from page
            // one are on page two.
            assertEquals("[HR-100, MKT-100, MKT-200, SAL-100, SAL-200]", codes(screen).toString());
            assertEquals("2 / 2", text(screen, R.id.currentPage));

            // A search starts again on page one.
            ((EditText) screen.findViewById(R.id.searchBillingCodeInput)).setText("ENG");
            screen.findViewById(R.id.btn_search).performClick();
            screen = Device.follow(BillingCode.class);
            // Three codes match "ENG", so they fit on one page and the counter reads "1 / 1".
            assertEquals("[ENG-100, ENG-200, ENG-300]", codes(screen).toString());
            assertEquals("1 / 1", text(screen, R.id.currentPage));
            // The reset returns to the full list on page one: seven codes and "1 / 2" again.
            screen.findViewById(R.id.btn_reinit).performClick();
            screen = Device.follow(BillingCode.class);
            assertEquals(7, codes(screen).size());
            assertEquals("1 / 2", text(screen, R.id.currentPage));

            // The pick: the copy session opens with it, then the SDK logs the user in.
            pick(screen, "ADM-200");
            // The pick finishes this activity; the copy session is opened in the background, so it
            // is polled (up to 20 s) rather than checked at once.
            assertTrue(screen.isFinishing());
            Device.until("copy session", () -> DataAccessCenter.getInstance().getCopy().isCopySessionOpened());
            Device.follow(AdvancedWelcome.class);
            assertTrue(sdk.received("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN"));
            assertEquals("ADM-200", DataAccessCenter.getInstance().getAccCenter().getSelectedAcc());
            assertEquals(CopierPermission.ALL, DataAccessCenter.getInstance().getGpUser().getMfpFunctionPermissions().getCopierPermission());

            // The pending jobs screen's billing code button.
            PendingJob jobs = Device.follow(PendingJob.class);
            // The pending jobs screen labels the code chosen before as "Account: ADM-200".
            assertEquals("Account: ADM-200", text(jobs, R.id.selectedBillingCodeID));
            jobs.findViewById(R.id.activity).performClick();
            Device.follow(BillingCode.class);
        } finally {
            d.stop();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<Object> codes(BillingCode screen) {
        ListView list = screen.findViewById(R.id.billingCodeListView);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    private static void pick(BillingCode screen, String code) {
        ListView list = screen.findViewById(R.id.billingCodeListView);
        int i = codes(screen).indexOf(code);
        // The row view comes straight from the adapter, so no layout pass is needed; the position
        // and the id are both the code's index on the current page.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
