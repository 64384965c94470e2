package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device with no server configured: the setup screen, the setup file it writes, the retry while
 * the server can't be reached, the power mode lock retried when the device allows it, and the
 * hidden entry to the setup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private static final String LOCK_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";

    @Test
    public void setsTheServerUpAndRetriesUntilItAnswers() throws Exception {
        Device d = new Device();
        try {
            int port;
            // The port is taken from a socket that is closed at once, so nothing answers on it
            // until startServer(port).
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            // No setup file, no dalp file: the setup screen. The device refuses the power mode lock.
            d.sdk.refusePowerModeLock(true);
            d.boot(null);
            d.await("setup screen", () -> d.shown().equals("SetupScreen"));

            ((EditText) d.view(R.id.serverIPEditText)).setText("127.0.0.1");
            ((EditText) d.view(R.id.serverPortEditText)).setText(Integer.toString(port));
            Button apply = d.view(R.id.applyButtonID);
            apply.performClick();
            // Apply stays disabled until the setup gets its reply.
            assertFalse(apply.isEnabled());
            d.await("setup reply", apply::isEnabled);
            // The setup file holds one key:value line each for ip, port and ssl.
            assertEquals("ip:127.0.0.1\nport:" + port + "\nssl:false",
                    new String(Files.readAllBytes(Device.SETUP.toPath()), StandardCharsets.UTF_8));
            for (String lock : new String[] {"system.OfflineManager.LOCK_OFFLINE", "panel.LOCK_PANEL_STATE",
                    "system.PowerMode.UNLOCK_POWER_MODE", "system.OfflineManager.UNLOCK_OFFLINE", "panel.UNLOCK_PANEL_STATE"}) {
                d.request("jp.co.velralio.isdk.sdkservice." + lock);
            }

            // Nothing answers on that port: the app says so and tries again 15 s later.
            d.await("unreachable server", () -> {
                for (Intent sent : shadowOf(d.app).getBroadcastIntents()) {
                    if ("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER".equals(sent.getAction())) {
                        return true;
                    }
                }
                return false;
            });
            // With no server, the app stays on the waiting screen between retries.
            assertEquals("InitWaitingScreen", d.shown());

            // The power mode becomes lockable: the app locks it on the device's notice.
            int locks = d.requests(LOCK_POWER_MODE).size();
            d.sdk.refusePowerModeLock(false);
            d.event("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT", SdkService.APP_EVENT_PERMISSION, "POWER_MODE", 1);
            d.await("power mode lock", () -> d.requests(LOCK_POWER_MODE).size() > locks);

            d.startServer(port);
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));

            // Two taps on the header and two on the version: the setup screen, here with the
            // server; applied as it is, the app initialises once more, once.
            for (int id : new int[] {R.id.headerId, R.id.headerId, R.id.versionTextViewID, R.id.versionTextViewID}) {
                d.view(id).performClick();
            }
            d.await("setup screen", () -> d.shown().equals("SetupScreen"));
            assertEquals(Integer.toString(port), ((EditText) d.view(R.id.serverPortEditText)).getText().toString());
            // Counted before apply so the check can require exactly one more initialisation.
            int inits = count(d.screens, "InitWaitingScreen");
            d.view(R.id.applyButtonID).performClick();
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));
            assertEquals(inits + 1, count(d.screens, "InitWaitingScreen"));

            // Cancel goes back to the login screen.
            for (int id : new int[] {R.id.headerId, R.id.headerId, R.id.versionTextViewID, R.id.versionTextViewID}) {
                d.view(id).performClick();
            }
            d.await("setup screen", () -> d.shown().equals("SetupScreen"));
            d.view(R.id.cancelButtonID).performClick();
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));
            assertTrue(d.texts().contains("Enter your user name and password."));
        } finally {
            d.stop();
        }
    }

    private static int count(java.util.List<String> screens, String screen) {
        // The list is locked while it is counted, since screens can be added to it meanwhile.
        synchronized (screens) {
            return (int) screens.stream().filter(screen::equals).count();
        }
    }
}
