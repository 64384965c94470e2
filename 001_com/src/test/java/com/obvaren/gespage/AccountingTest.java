package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import java.util.List;

import jp.co.velralio.isdk.sdkservice.SdkService;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tracking, on a device whose parameters the server already holds: the users' permissions on the
 * device, scans and copies counted by the device priced from the copy session's prices and taken
 * from the user's credit, the user stopped and told when the credit runs out, the copy session
 * closed on the server by the device's automatic logout, no copy or print rights without credit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountingTest {

    /**
     * Both actions are matched in full by the test device's intent helpers, so the whole qualified
     * name is needed.
     */
    private static final String DETECTION = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT";
    private static final String SET_USER_PERMISSIONS = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS";

    @Test
    public void chargesCopiesToTheCredit() throws Exception {
        final Device d = new Device();
        try {
            // A device the server knows, whose parameters it already holds: nothing to push.
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN-0001");
            d.bootToLogin("{\"device\":\"SN-0001\",\"props\":{\"debug_mode\":\"true\",\"aaa_activated\":\"false\","
                    + "\"firmware_autoupdate_filename\":\"f\",\"firmware_servlet_autoupdate_filename\":\"s\",\"firmware_autoupdate_enabled\":\"true\"}}");
            // The SDK asks for the permissions again: the copies are still counted once.
            d.request("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY");
            d.sdk.requestSetPermissions();
            // Waiting for the second ready request puts the rest of the test after the repeated
            // permission exchange.
            d.request("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY");

            // bob (limited, credit 30; A4 black 10) logs in: the device lets him copy.
            login(d);
            Subject allowed = bob(d);
            assertTrue(allowed.getCopyBlackLarge() && allowed.getCopyFullColorSmall() && allowed.getPrtBlackSmall());

            // A scan (free), an A4 copy, then two more counted in one event: the credit is used up,
            // the device stops bob.
            d.event(DETECTION, SdkService.TRACKING_EVENT_PERMISSION, "COUNT_TYPE", 1,
                    "DETAIL", "{\"userID\":\"bob\",\"count\":1,\"colorMode\":\"monochrome\",\"scanSize\":\"iso_a4\"}");
            copy(d, "iso_a4", 1);
            // One plus two A4 copies at 10 each make 30, bob's whole credit; the free scan adds
            // nothing.
            copy(d, "iso_a4", 2);
            Subject stopped = bob(d);
            assertFalse(stopped.getCopyBlackLarge() || stopped.getCopyBlackSmall() || stopped.getPrtBlackSmall());

            // One more copy: refused, the no-credit screen shows.
            copy(d, "iso_a4", 1);
            d.await("no credit screen", () -> d.shown().equals("LoginFailedScreen"));
            assertTrue(d.texts(), d.texts().contains(d.app.getString(R.string.no_credit)));

            // The device logs bob out on its own: the copy session ends, the server takes the 30.
            d.sdk.autoLogout();
            d.await("copy session ended", () -> d.admin("GET", "user/bob", null).contains("\"action\":\"copied\""));
            // Lets any further server calls land, so that a second close of the copy session would
            // show up in the check below.
            Device.idle(3000);
            String bob = d.admin("GET", "user/bob", null);
            assertTrue(bob, bob.contains("\"credit\":0,") && bob.contains("\"format\":\"SCAN\""));
            // "copied" appears exactly once: the line above the idle already proved there is at
            // least one.
            assertEquals(bob, bob.indexOf("\"copied\""), bob.lastIndexOf("\"copied\""));

            // With no credit left bob may log in, but neither copy nor print.
            d.awaitLoggedOut();
            login(d);
            d.event("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH", SdkService.LOGIC_EVENT_PERMISSION,
                    "REQUEST_ID", "r1", "SUPPLICANT_REQ_APP", "print", "SUPPLICANT_TERM_TYPE", "panel");
            Intent rights = d.request("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH");
            assertEquals("none", rights.getStringExtra("COPIER_PERMISSION"));
            assertEquals("none", rights.getStringExtra("PRINTER_PERMISSION"));
        } finally {
            // Always stopped, so a failed assertion does not leave the device running for the next
            // test.
            d.stop();
        }
    }

    private static void login(Device d) throws InterruptedException {
        ((EditText) d.view(R.id.userEditText)).setText("bob");
        ((EditText) d.view(R.id.passwordEditText)).setText("bob-pw");
        d.view(R.id.connexionButton).performClick();
        d.request("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
    }

    /** Black one-sided copies counted by the device in one event. */
    private static void copy(Device d, String paper, int count) throws InterruptedException {
        d.event(DETECTION, SdkService.TRACKING_EVENT_PERMISSION,
                "COUNT_TYPE", 0, "DETAIL", "{\"userID\":\"bob\",\"count\":" + count + ",\"colorMode\":\"monochrome\",\"duplexMode\":\"face1\","
                        + "\"paperSize\":\"" + paper + "\",\"paperType\":\"plain\"}");
        // Gives the app time to handle the count before the next step reads permissions or
        // screens.
        Device.idle(300);
    }

    /** bob's permissions in the next permission request the app sends to the device. */
    private static Subject bob(Device d) throws InterruptedException {
        // The loop ends only on a request that holds bob alone; it has no timeout of its own and
        // relies on d.request to end a wait that never matches.
        while (true) {
            Intent request = d.request(SET_USER_PERMISSIONS);
            @SuppressWarnings("unchecked") List<Subject> subjects = (List<Subject>) request.getSerializableExtra("SUBJECTS");
            // Requests for other subjects, or for several at once, are skipped, so earlier
            // permission pushes do not satisfy the check.
            if (subjects.size() == 1 && "bob".equals(subjects.get(0).getUserId())) {
                return subjects.get(0);
            }
        }
    }
}
