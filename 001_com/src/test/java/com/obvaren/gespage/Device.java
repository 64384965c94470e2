package com.obvaren.gespage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ScreenState;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The printer the app's tests run on: the SDK service stand-in, the setup file on the HDD and the
 * server stand-in on loopback (in its own class loader: Robolectric's sandbox serves Android's
 * org.json). {@link #boot} starts the app as the SDK does; the screens it shows are recorded.
 * {@link #login} logs a user in through the app's own CoCaD chain and login command instead.
 */
final class Device {

    /**
     * A fixed path shared by every test. stop() deletes it.
     */
    static final File SETUP = new File("/mnt/hdd/com.obvaren.gespage/GespageSetupFile.properties");

    final Application app = RuntimeEnvironment.getApplication();
    final SdkService sdk = new SdkService(app);
    /**
     * Filled from the screen listener and read by waits; shown() locks it for its size-then-get
     * pair.
     */
    final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    /**
     * For each action, how many of its requests request() has already returned.
     */
    private final Map<String, Integer> seen = new HashMap<>();
    private Object server;
    private int port;

    /** The server stand-in with its default data, on that loopback port (0: a free one); its port. */
    int startServer(int port) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Picks the server's classes and the JVM's org.json from the class path.
            if (entry.contains("stub-server") || entry.contains("stubs/server") || entry.contains("org/json/json")) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        // The platform loader as parent keeps Robolectric's sandbox, and its Android org.json, out
        // of the server.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        // The server is reached by reflection, since its classes live in the other loader. A null
        // path gives the default data.
        server = loader.loadClass("stubs.server.PrintServer").getMethod("start", Path.class, int.class).invoke(null, null, port);
        // Port 0 asks the system for a free port, so the real one is read back.
        this.port = (Integer) server.getClass().getMethod("getPort").invoke(server);
        return this.port;
    }

    /** The setup file that points the app at the server on that port. */
    void writeSetup(int port) throws Exception {
        SETUP.getParentFile().mkdirs();
        // One key:value per line: loopback address, the port, no SSL.
        Files.write(SETUP.toPath(), ("ip:127.0.0.1\nport:" + port + "\nssl:false\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the SDK service and does what it does at the device's start: asks the authentication
     * kinds (the answer goes to that receiver, may be null), reports the system started, logged
     * out, lets the authentication screen show and asks for the users' permissions (tracking).
     */
    void boot(BroadcastReceiver kindAnswer) throws Exception {
        sdk.start();
        bindAaaService();
        // The listener is added before the kinds are asked, so the first screen start is already
        // recorded.
        ScreenState.addListener(new ScreenState.ScreenStateListener() {
            public void onScreenOpen() { }
            public void onScreenOpenEnabled() { }
            public void onScreenOpenDisabled() { }
            public void onScreenClose() { }
            public void onScreenStart(AuthScreen screen) { screens.add(screen.getClass().getSimpleName()); }
            public void onScreenStop(AuthScreen screen) { }
        });
        // Lets the SDK service and the AAA binding settle before the handshake.
        idle(200);
        sdk.askCustomAuthKind(kindAnswer);
        idle(200);
        // Reports the system started and logged out. With the screen allowed just after, the
        // overlay may open.
        sdk.setAuthServiceState("LOGOUT", "SYSTEM_STARTED");
        sdk.restrictAuthScreen(false);
        sdk.requestSetPermissions();
    }

    /** Android's part in binding the app's AAA service: one service answers both of its APIs. */
    void bindAaaService() {
        AAAService service = Robolectric.setupService(AAAService.class);
        // Both action names are bound to the same binder.
        for (String api : new String[] {"providerAPI", "clientAPI"}) {
            Intent intent = new Intent(api).setClassName(app.getPackageName(), AAAService.class.getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, AAAService.class), service.onBind(intent));
        }
    }

    /** Boots with the setup file and the server (given these admin parameters, or none), and waits for the login screen. */
    void bootToLogin(String params) throws Exception {
        int port = startServer(0);
        if (params != null) {
            admin("POST", "params", params);
        }
        writeSetup(port);
        boot(null);
        // Either login screen counts, depending on the server's parameters.
        await("login screen", () -> shown().endsWith("LoginRootScreen") || shown().endsWith("LoginMixedScreen"));
    }

    /** Waits for the login screen after a logout, then for the end of the user's copy session (1 s after its reply). */
    void awaitLoggedOut() throws InterruptedException {
        // Non-empty texts mean the screen is laid out. The 2 s idle covers the 1 s after the
        // session's reply.
        await("login screen", () -> (shown().equals("LoginRootScreen") || shown().equals("LoginMixedScreen")) && !texts().isEmpty());
        idle(2000);
    }

    void stop() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
        // Files first: the directory is deleted only once it is empty.
        new File(SETUP.getParentFile(), "GespageTemp.properties").delete();
        SETUP.delete();
        SETUP.getParentFile().delete();
    }

    /** The last screen started. */
    String shown() {
        synchronized (screens) {
            return screens.isEmpty() ? "" : screens.get(screens.size() - 1);
        }
    }

    /** Runs the main looper for about that many milliseconds, letting background tasks post back. */
    static void idle(long millis) throws InterruptedException {
        // Idles at least once. The idle after the loop runs what was posted during the last sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads run and post back to the main looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 45 s). */
    void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Longer than until()'s 20 s, since it covers a boot. The failure names the screens seen
        // and the text shown.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + "; screens " + screens + ", shown: " + texts());
            }
            idle(50);
        }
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
            // Started activities of other classes are consumed and dropped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // setup() creates, starts and resumes the activity, as the system does.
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
    SdkService login(String user, String password, String... props) throws Exception {
        bindAaaService();
        sdk.start();
        String serial = serial();
        // A path from "/" goes to the device's own endpoint: the serial is registered as the
        // device would do it.
        admin("PUT", "/pserver/rs/cocad/register?dev=" + serial + "&prod=" + CocadClientService.PROD_NAME, "{}");
        JSONObject values = new JSONObject();
        // Pairs of key, value. A trailing key without a value is ignored.
        for (int i = 0; i + 1 < props.length; i += 2) {
            values.put(props[i], props[i + 1]);
        }
        admin("POST", "params", new JSONObject().put("device", serial).put("props", values).toString());

        CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();
        // The client is pointed at the loopback server directly, so no setup file is needed.
        ccs.setHttp("http://");
        ccs.setServer("127.0.0.1");
        ccs.setPort(Integer.toString(port));
        ccs.setDeviceID(serial);
        ETerminalSystem.getInstance().setmContext(app);
        ETerminalSystem.getInstance().checkeTerminalSystem();
        // A status on the server is the last step of the chain.
        until("the CoCaD chain", () -> {
            try {
                return new JSONObject(admin("GET", "device/" + serial, null)).getJSONArray("statuses").length() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        idle(1200);
        new LoginRequestCommand(new LoginRequestInput(user, password, "keypad_up", LoginRequestInput.Kind.keyboard),
                new LoginResultReceiver(app)).execute(app);
        // The login is done once the app's user is connected.
        until("login of " + user, () -> DataAccessCenter.getInstance().getGpUser().isConnected());
        return sdk;
    }

    /** Waits for the SDK service's next request with that action, one the test has not taken yet. */
    Intent request(final String action) throws InterruptedException {
        // Each call returns the oldest request of that action not yet returned, so two calls need
        // two requests.
        final int taken = seen.containsKey(action) ? seen.get(action) : 0;
        await(action, () -> requests(action).size() > taken);
        seen.put(action, taken + 1);
        return requests(action).get(taken);
    }

    /** The requests with that action that the SDK service received, oldest first. */
    List<Intent> requests(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent intent : sdk.getReceived()) {
            if (action.equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    /** A view of the authentication overlay, by id. */
    <T extends View> T view(int id) {
        // Searches every overlay window. The first match wins.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            View found = root.findViewById(id);
            if (found != null) {
                @SuppressWarnings("unchecked") T view = (T) found;
                return view;
            }
        }
        // The failure gives the id's resource name and the screens seen.
        throw new AssertionError("no view " + app.getResources().getResourceName(id) + " in " + screens);
    }

    /** The texts shown in the overlay windows. */
    String texts() {
        StringBuilder out = new StringBuilder();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            collect(view, out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only shown, non-empty texts, each in brackets, in view-tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** An admin call to the server stand-in, or with a path from "/" what the device itself sends (JSON in and out). */
    String admin(String method, String path, String json) {
        try {
            // A path from "/" is sent as is, any other under /admin/.
            String url = "http://127.0.0.1:" + port + (path.startsWith("/") ? path : "/admin/" + path);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A non-2xx reply throws here and comes out as an IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a device event with these extras (key, value pairs), for holders of that permission. */
    void event(String action, String permission, Object... extras) {
        Bundle bundle = new Bundle();
        // Pairs of key, value: the keys must be strings. Values other than Integer and Boolean
        // must be strings.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) value);
            } else {
                bundle.putString((String) extras[i], (String) value);
            }
        }
        sdk.send(action, bundle, permission);
    }
}
