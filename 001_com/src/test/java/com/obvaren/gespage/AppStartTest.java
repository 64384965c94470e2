package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.gespage.impl.auth.ScreenState;
import com.obvaren.gespage.impl.common.AppKeepAliveService;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app as its manifest joins it, started by Robolectric, with the SDK service stand-in and the
 * server stand-in on loopback (the setup file on the device's HDD points at it). One test: the
 * application and its statics live once per process, as on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String READY = "jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY";
    private static final String PERMISSIONS_READY = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY";

    @Test
    public void startsFromItsManifestAndJoinsTheSdk() throws Exception {
        Device d = new Device();
        try {
            // The server is started on a free port, and the setup file is written before boot, so
            // the app finds the server on its first start.
            d.writeSetup(d.startServer(0));
            android.app.Application app = d.app;

            // onCreate ran through the sample chain: product id, command receivers, keep-alive alarm.
            assertTrue(app instanceof GespageApplication);
            // The product id is set in onCreate and kept in a static for the whole process.
            assertEquals("1", GespageApplication.getProductId());
            assertTrue(registered(app, "com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND"));
            assertTrue(registered(app, "com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND"));
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

            // The custom-auth handshake: the kinds come back as result extras, then the app is ready;
            // the system has started, logged out, the display is allowed: the overlay opens.
            final Map<String, Object> answer = new HashMap<>();
            // The answer to the kind request comes back in this receiver's result extras.
            d.boot(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With true, a bundle exists even when no one answered. A missing answer
                    // therefore shows up as a null kinds map below.
                    Bundle extras = getResultExtras(true);
                    // The kinds map is stored under the app's package name.
                    answer.put("kinds", extras.getSerializable(context.getPackageName()));
                }
            });
            Map<?, ?> kinds = (Map<?, ?>) answer.get("kinds");
            assertEquals(Boolean.TRUE, kinds.get("login_ui"));
            assertEquals(Boolean.TRUE, kinds.get("login_logic"));
            assertEquals(Boolean.TRUE, kinds.get("accounting"));
            assertTrue(d.sdk.received(READY));

            // The CoCaD chain of a device the server does not know yet: dev_token (404), register,
            // dev_token, startup, srv_params, dev_params, put dev_params, status, then the login screen.
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));
            // The first screen recorded must be the waiting screen, shown before the CoCaD chain
            // ends.
            assertEquals("InitWaitingScreen", d.screens.get(0));
            assertTrue(ScreenState.isScreenOpening());
            assertTrue(d.texts(), d.texts().contains("Enter your user name and password."));
            String device = d.admin("GET", "device/unknown", null);
            // Only a device the server did not know gets these parameters pushed and its startup
            // and status reported.
            assertTrue(device, device.contains("\"startups\":[\" RicohMFP restart\"]") && device.contains("\"debug_mode\":\"true\"")
                    && device.contains("\"statuses\":[\"0 version"));
            System.out.println("Screens: " + d.screens + ", shown now: " + d.texts());

            // Tracking starts on the SDK's request and reports ready.
            d.request(PERMISSIONS_READY);

            // The keep-alive alarm starts the keep-alive service.
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            Device.idle(100);
            Intent started;
            // Skips other started services until the keep-alive one.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (!started.getComponent().getClassName().equals(AppKeepAliveService.class.getName()));

            // A locale change builds the login screen again; the home key closes the screens; a
            // system reset while logged out shows the login screen again.
            View before = d.view(R.id.introductionTextViewID);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            Device.idle(200);
            assertNotSame(before, d.view(R.id.introductionTextViewID));
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            Device.idle(200);
            // After the home key, no overlay window shows any text.
            assertEquals("", d.texts());
            // The screen count is taken before the reset, so the wait needs a new screen start
            // rather than the one already shown.
            int shown = d.screens.size();
            d.event("jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO", SdkService.APP_EVENT_PERMISSION);
            d.await("login screen after the reset", () -> d.screens.size() > shown && d.texts().contains("Enter your user name"));
        } finally {
            d.stop();
        }
    }

    private static boolean registered(Context app, String action) {
        // Looks through every receiver registered with the application for one whose filter has
        // that action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
