/*
 * Runs a whole scan session against the Device harness and its server: an admin request creates a
 * user with scan rights, the login opens the home screen, and the scan button leads to the profile
 * list. Two scans follow through the bound JobService, a basic one with the first profile and an
 * advanced one with text recognition on the second, and each upload is read back from the user's
 * record on the server. A file of another job placed in the scan store beforehand must still be
 * there at the end. The finally block removes that file and its empty folders and stops the
 * server.
 */
package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.jobs.ui.screen.ScanOptions;
import com.obvaren.gespage.impl.jobs.ui.screen.ScanProfiles;

import java.io.File;
import java.nio.file.Files;

import jp.co.velralio.ssdk.sample.app.scan.service.JobService;
import jp.co.velralio.ssdk.sample.function.scan.ScanJob;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scan profiles of a user who may scan to her folder and her e-mail: a basic scan with the
 * first profile and an advanced one (text recognition) with the second, each file uploaded to the
 * server under its profile; another job's file in the scan store is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @Test
    public void scansAndUploadsWithTheChosenProfile() throws Exception {
        Device d = new Device();
        d.startServer(0);
        // This file sits in a job folder of its own under the scan store, so the scan jobs have no
        // reason to remove it.
        File other = new File(ScanJob.JOBS_DIR, "scan-other-job/scan-other-job.pdf");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "other".getBytes());
        try {
            // A credit of 800 is expected to show as 8.00 € on the profile screen.
            d.admin("POST", "user", "{\"login\":\"erin\",\"password\":\"erin-pw\",\"display_name\":\"Erin\","
                    + "\"email\":\"erin@example.org\",\"home_directory\":\"/home/erin\",\"credit\":800,\"limited\":true,"
                    + "\"rights\":{\"print_bw\":true,\"scan_tofile\":true,\"scan_tomail\":true}}");
            d.login("erin", "erin-pw", "conf_page_home_active", "true");
            AdvancedWelcome home = Device.follow(AdvancedWelcome.class);
            // The profiles load after the login; waiting for both makes the reload below
            // detectable.
            Device.until("scan profiles", () -> DataAccessCenter.getInstance().getAdvScanCenter().getAdvScanList().size() == 2);
            // The scan button loads the profiles again: the new list selects its first profile.
            Object loaded = DataAccessCenter.getInstance().getAdvScanCenter().getAdvScanList().get(0);
            home.findViewById(R.id.scan).performClick();
            ScanProfiles screen = Device.follow(ScanProfiles.class);
            Device.until("profiles again", () -> DataAccessCenter.getInstance().getAdvScanCenter().getAdvScanList().get(0) != loaded);
            assertEquals("0.00 € per page", text(screen, R.id.costPerScannedPage));
            assertEquals("8.00 €", text(screen, R.id.walletTextViewID));
            ListView list = screen.findViewById(R.id.scanProfileListView);
            assertEquals("PDF in the home folder (/home/erin)",
                    ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.descr)).getText().toString());

            // The system binds the scan job service for the screens.
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric does not start bound services by itself; registering this binder makes a
            // bindService call for JobService connect to this instance.
            JobService service = Robolectric.setupService(JobService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JobService.class), service.onBind(new Intent()));

            // The first profile is chosen before the basic scan; its upload carries scan_oid "1".
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            screen.findViewById(R.id.basicScan).performClick();
            // Polls the server until the upload is recorded, since the scan and the upload run
            // asynchronously.
            Device.until("upload of the basic scan", () -> uploads(d).length() == 1);
            assertEquals("1", uploads(d).getJSONObject(0).getString("scan_oid"));
            assertTrue(uploads(d).getJSONObject(0).getInt("size") > 100);

            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            screen.findViewById(R.id.advancedScan).performClick();
            ScanOptions options = Device.follow(ScanOptions.class);
            ((CheckBox) options.findViewById(R.id.ocrCheckBox)).setChecked(true);
            options.findViewById(R.id.startScanButton).performClick();
            Device.until("upload of the advanced scan", () -> uploads(d).length() == 2);
            assertEquals("2", uploads(d).getJSONObject(1).getString("scan_oid"));
            assertTrue(uploads(d).getJSONObject(1).getInt("size") > 100);
            // The options screen closes itself once the scan has started.
            assertTrue(options.isFinishing());
            Device.until("end of the scan job", () -> !DataAccessCenter.getInstance().getAdvScanCenter().isScanRunning());
            assertTrue(other.exists());
        } finally {
            other.delete();
            // Walks up from the file's folder while the path stays under /mnt/hdd/; File.delete
            // removes only empty directories, so folders still holding files are kept.
            for (File dir = other.getParentFile(); dir.getPath().startsWith("/mnt/hdd/"); dir = dir.getParentFile()) {
                dir.delete();
            }
            d.stop();
        }
    }

    /**
     * Any failure gives an empty array, so the waits keep polling instead of throwing.
     */
    private static JSONArray uploads(Device d) {
        try {
            return new JSONObject(d.admin("GET", "user/erin", null)).getJSONArray("uploads");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static String text(ScanProfiles screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
