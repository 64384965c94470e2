package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ScreenState;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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
        Object server = startServer();
        int port = (Integer) server.getClass().getMethod("getPort").invoke(server);
        File setup = new File("/mnt/hdd/com.obvaren.gespage/GespageSetupFile.properties");
        setup.getParentFile().mkdirs();
        Files.write(setup.toPath(), ("ip:127.0.0.1\nport:" + port + "\nssl:false\n").getBytes(StandardCharsets.UTF_8));
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            SdkService sdk = new SdkService(app);
            sdk.start();
            final List<String> screens = new ArrayList<>();
            ScreenState.addListener(new ScreenState.ScreenStateListener() {
                public void onScreenOpen() { }
                public void onScreenOpenEnabled() { }
                public void onScreenOpenDisabled() { }
                public void onScreenClose() { }
                public void onScreenStart(AuthScreen screen) { screens.add(screen.getClass().getSimpleName()); }
                public void onScreenStop(AuthScreen screen) { }
            });
            idle(200);

            // onCreate ran through the sample chain: product id, command receivers, keep-alive alarm.
            assertTrue(app instanceof GespageApplication);
            assertEquals("1", GespageApplication.getProductId());
            assertTrue(registered(app, "com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND"));
            assertTrue(registered(app, "com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND"));
            assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

            // The custom-auth handshake: the kinds come back as result extras, then the app is ready.
            final Map<String, Object> answer = new HashMap<>();
            sdk.askCustomAuthKind(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = getResultExtras(true);
                    answer.put("kinds", extras.getSerializable(context.getPackageName()));
                }
            });
            idle(200);
            Map<?, ?> kinds = (Map<?, ?>) answer.get("kinds");
            assertEquals(Boolean.TRUE, kinds.get("login_ui"));
            assertEquals(Boolean.TRUE, kinds.get("login_logic"));
            assertEquals(Boolean.TRUE, kinds.get("accounting"));
            assertTrue(sdk.received(READY));

            // The system has started, logged out; the display is allowed: the overlay opens on its first screen.
            sdk.setAuthServiceState("LOGOUT", "SYSTEM_STARTED");
            sdk.restrictAuthScreen(false);
            idle(2000);
            assertTrue(ScreenState.isScreenOpening());
            assertEquals("InitWaitingScreen", screens.get(0));
            System.out.println("Screens: " + screens + ", shown now: " + texts(app));

            // Tracking starts on the SDK's request and reports ready.
            sdk.requestSetPermissions();
            idle(500);
            assertTrue(sdk.received(PERMISSIONS_READY));
        } finally {
            setup.delete();
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    /**
     * The server stand-in, on a free loopback port. It runs outside Robolectric's sandbox, with its
     * own org.json (the sandbox serves Android's).
     */
    private static Object startServer() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("stub-server") || entry.contains("stubs/server") || entry.contains("org/json/json")) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return loader.loadClass("stubs.server.PrintServer").getMethod("start", Path.class, int.class).invoke(null, null, 0);
    }

    private static boolean registered(Context app, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for about that many milliseconds, letting background tasks post back. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the overlay windows. */
    private static String texts(Context app) {
        StringBuilder out = new StringBuilder();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            collect(view, out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
