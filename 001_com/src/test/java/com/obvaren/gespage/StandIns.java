package com.obvaren.gespage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.system.MachineInformation;
import com.velralio.auth.provider.AAAService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests run the app against: the server stand-in on a free loopback port (in its own
 * class loader: the sandbox serves Android's older org.json), the SDK service stand-in, and a user
 * logged in through the app's own CoCaD chain and login command.
 */
final class StandIns {

    private StandIns() {
    }

    static Object startServer() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("stub-server") || entry.contains("stubs/server") || entry.contains("org/json/json")) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return loader.loadClass("stubs.server.PrintServer").getMethod("start", Path.class, int.class).invoke(null, null, 0);
    }

    static int port(Object server) throws Exception {
        return (Integer) server.getClass().getMethod("getPort").invoke(server);
    }

    static void stop(Object server) throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    /** One HTTP call to the server (its admin calls, or what the device itself sends). */
    static JSONObject call(int port, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper for about that many milliseconds, letting background tasks post back. */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** The activity the app starts next, of that class, created and resumed as the system does. */
    static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        final Intent[] started = new Intent[1];
        until("start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The device's serial number, as the app reads it. */
    static String serial() {
        return new MachineInformation(GespageApplication.getProductId()).getDeviceDescription().getSerialNumber();
    }

    /**
     * The device (its serial registered on the server, with these device parameters as key/value
     * pairs) goes through the app's CoCaD chain, then the user logs in with the app's login
     * command; returns the SDK service stand-in.
     */
    static SdkService login(int port, String user, String password, String... props) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the app's AAA service for it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AAAService.class),
                Robolectric.setupService(AAAService.class).onBind(new Intent("providerAPI")));
        SdkService sdk = new SdkService(app);
        sdk.start();
        String serial = serial();
        String prod = CocadClientService.PROD_NAME;
        call(port, "PUT", "/pserver/rs/cocad/register?dev=" + serial + "&prod=" + prod, "{}");
        JSONObject values = new JSONObject();
        for (int i = 0; i + 1 < props.length; i += 2) {
            values.put(props[i], props[i + 1]);
        }
        call(port, "POST", "/admin/params", new JSONObject().put("device", serial).put("props", values).toString());

        CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();
        ccs.setHttp("http://");
        ccs.setServer("127.0.0.1");
        ccs.setPort(Integer.toString(port));
        ccs.setDeviceID(serial);
        ETerminalSystem.getInstance().setmContext(app);
        ETerminalSystem.getInstance().checkeTerminalSystem();
        until("the CoCaD chain", () -> {
            try {
                return call(port, "GET", "/admin/device/" + serial, null).getJSONArray("statuses").length() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        idle(1200);
        new LoginRequestCommand(new LoginRequestInput(user, password, "keypad_up", LoginRequestInput.Kind.keyboard),
                new LoginResultReceiver(app)).execute(app);
        until("login of " + user, () -> DataAccessCenter.getInstance().getGpUser().isConnected());
        return sdk;
    }
}
