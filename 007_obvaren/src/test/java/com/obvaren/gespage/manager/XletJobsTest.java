/*
 * Drives GespageXlet end to end with JUnit. Class setup starts a PrintServer from xlet-data.json
 * and registers a second context, id "reader", on ComManager; every message sent to it is stored
 * in toReader. Each test builds a new Xlet whose arguments point at that server and at servletID
 * reader, then starts it; afterwards any logged-in user is logged out and the Xlet destroyed.
 * Tests act through the panel: push finds a button by label and type fills a field through its
 * soft keyboard. Checks read the frame's text, the subject's credentials and the server's admin
 * endpoint.
 */
package com.obvaren.gespage.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvaren.gespage.GespageXlet;
import com.obvaren.gespage.TestXletContext;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.velralio.dsdk.auth.external.ColorModeName;
import jp.co.velralio.dsdk.auth.external.DetectionCopyEvent;
import jp.co.velralio.dsdk.auth.external.DetectionScannerEvent;
import jp.co.velralio.dsdk.auth.external.DetectionSystem;
import jp.co.velralio.dsdk.auth.external.DuplexModeName;
import jp.co.velralio.dsdk.auth.external.ExternalLoginSystem;
import jp.co.velralio.dsdk.osgi.service.comManager.ComManager;
import jp.co.velralio.dsdk.osgi.service.comManager.MessageListener;
import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.OperationPanel;
import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.xlet.XletSubStateEnum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.PrintServer;

/**
 * The Xlet's jobs, from GespageXlet as the Xlet container drives it, against the server stand-in
 * and a card-reader bundle stand-in ("reader") on ComManager.
 */
public class XletJobsTest {

    private static PrintServer server;
    private static final List<Object> toReader = new ArrayList<Object>();
    private static final TestXletContext reader = new TestXletContext();

    private GespageXlet xlet;
    private TestXletContext context;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("dsdk.machine.serialcode", "XLET-SN-1");
        server = PrintServer.start(Paths.get(XletJobsTest.class.getResource("/xlet-data.json").toURI()), 0);
        // The id matches the servletID:reader argument, so the Xlet's IS_XLET_READY messages end
        // up in toReader.
        reader.properties.put(TestXletContext.ID, "reader");
        ComManager.getInstance().registry(reader);
        ComManager.getInstance().addListener(reader, new MessageListener() {
            public void processor(Object message) {
                toReader.add(message);
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        toReader.clear();
        // ProcessingState is a shared singleton, and LogoutManager defers a logout while it reads
        // processing. It is reset here so a job left running by an earlier test cannot hold back
        // the logouts of this one.
        SessionManager.getInstance().getProcessingState().setProcessing(false);
        xlet = new GespageXlet();
        context = new TestXletContext("version:1.0", "serverIP:127.0.0.1", "port:" + server.getPort(), "ssl:false",
                "servletID:reader", "mode:0");
        xlet.initXlet(context);
        xlet.startXlet();
    }

    @After
    public void destroy() throws Exception {
        // LoginManager is a singleton, so a user still logged in would carry over into the next
        // test.
        if (LoginManager.getInstance().isLogged()) {
            LoginManager.getInstance().logout();
        }
        xlet.destroyXlet(true);
    }

    private String panel() {
        return context.frame.toString();
    }

    /**
     * Clicks the first Button whose text equals the label; getText is compared through toString.
     * If no button matches, the AssertionError shows the whole panel dump.
     */
    private void push(String label) {
        for (Component c : context.frame.getComponents()) {
            if (c instanceof Button && label.equals(((Button) c).getText().toString())) {
                ((Button) c).push();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in\n" + panel());
    }

    /**
     * The field's button is expected to open a soft keyboard, and the text goes into whichever
     * keyboard SoftKeyboard.getOpen returns.
     */
    private void type(String button, String text) {
        push(button);
        SoftKeyboard.getOpen().enter(text);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 20 ms sleep, so a condition already true returns at
        // once; after 10 s the assertion fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private String permissions() {
        // The toString of the logged-in subject's public credentials gives the bracketed lists
        // that the tests compare.
        return ExternalLoginSystem.getSubject().getPublicCredentials().toString();
    }

    private static JSONObject serverUser(String login) throws Exception {
        // Reads the user's record from the server as JSON; try-with-resources closes the stream.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/admin/user/" + login).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void lifecycleShowsPausesSuspendsAndTellsTheReader() throws Exception {
        assertTrue(panel(), panel().contains("[connect]"));
        assertEquals("IS_XLET_READY:true", toReader.get(toReader.size() - 1));
        xlet.pauseXlet();
        assertEquals("(hidden)\n", panel());
        assertEquals("IS_XLET_READY:false", toReader.get(toReader.size() - 1));
        // A second pauseXlet shows the Xlet again, so the login screen is back.
        xlet.pauseXlet();
        assertTrue(panel().contains("[connect]"));

        // Suspend empties the frame. After resumeActive the next startXlet finds no screen, so
        // setHidden shows AuthenticateScreen again.
        xlet.suspend(XletSubStateEnum.PWD_ENERGY);
        assertEquals("", panel());
        xlet.resumeActive(XletSubStateEnum.PWD_ENERGY);
        assertTrue(context.paused);
        xlet.startXlet();
        assertTrue(panel(), panel().contains("[connect]"));
    }

    @Test
    public void keyboardLoginCopyAndLogoutKey() throws Exception {
        type("login", "alice");
        type("password", "alice-pw");
        push("connect");
        assertEquals("[[CopyPermission, DocServerPermission, ScanPermission]]", permissions());
        assertTrue(panel(), panel().contains("User: Alice") && panel().contains("Balance: 100.0") && panel().contains("[Report.pdf (20)]"));

        // Alice starts with 100. One full-colour A4 one-sided copy leaves 50, and the server
        // records a debit of 50.
        DetectionSystem.detected(new DetectionCopyEvent("1", ColorModeName.FULL_COLOR, "A4", DuplexModeName.CHARGE_FACE_1));
        assertEquals(50f, com.obvaren.gespage.impl.data.DataAccessCenter.getInstance().getGpUser().getUserCredit(), 0.001);
        OperationPanel.getInstance().press(KeyEvent.KEY_LOGOUT);
        assertFalse(LoginManager.getInstance().isLogged());
        assertTrue(panel(), panel().contains("[connect]"));
        JSONObject alice = serverUser("alice");
        assertEquals(50, alice.getLong("credit"));
        assertTrue(alice.get("history").toString(), alice.get("history").toString().contains("\"debit\":50"));

        type("login", "eve"); // credit 5, under the cheapest copy: let in to scan, free here
        type("password", "eve-pw");
        push("connect");
        assertEquals("[[ScanPermission]]", permissions());
        DetectionSystem.detected(new DetectionScannerEvent(ColorModeName.MONOCHROME, "A4"));
        // Eve's credit of 5 is under the cheapest copy, and LogoutManager.refresh would log a
        // limited user out in that case unless free scan and scan access both hold. The test
        // expects no logout, pending or done.
        assertFalse(LogoutManager.getInstance().isTryToLogout());
        assertTrue(LoginManager.getInstance().isLogged());
    }

    @Test
    public void cardFromTheReaderLogsInAndOut() throws Exception {
        // The same card id sent a second time logs Alice out. An id the server rejects shows
        // fail's text with the server's return code.
        ComManager.getInstance().sendMessage("gespage-xlet", "CARD 04A1B2C3");
        assertTrue(LoginManager.getInstance().isLogged());
        assertTrue(panel(), panel().contains("User: Alice"));
        push("Report.pdf (20)");
        // Pushing the document's button leaves Alice with no pending documents on the server.
        assertEquals(0, serverUser("alice").getJSONArray("pending").length());
        ComManager.getInstance().sendMessage("gespage-xlet", "CARD 04A1B2C3");
        assertFalse(LoginManager.getInstance().isLogged());
        ComManager.getInstance().sendMessage("gespage-xlet", "CARD FFFFFFFF");
        assertTrue(panel(), panel().contains("Error: Authentication failed (503)"));
    }

    @Test
    public void publicAdminAndStartKeyLogins() throws Exception {
        push("public");
        // The public login gets monochrome copy only; "home" then logs out.
        assertEquals("[[CopyPermission(MONOCHRO_COPY), DocServerPermission]]", permissions());
        push("home");
        assertFalse(LoginManager.getInstance().isLogged());

        type("login", "bob");
        type("password", "bob-pw");
        // The admin button asks for an admin login. Bob lacks the admin right, so connect fails;
        // OK leaves the error screen and the form must be typed again.
        push("admin");
        assertTrue(panel(), panel().contains("Error: Not an administrator"));
        push("OK");
        type("login", "bob");
        type("password", "bob-pw");
        // The Start key logs in with the typed fields.
        OperationPanel.getInstance().press(KeyEvent.KEY_START);
        assertTrue(panel(), panel().contains("User: Bob"));
        LoginManager.getInstance().logout();

        type("login", "root");
        type("password", "root-pw");
        push("admin");
        // Root holds the admin right and gets fax permission on top of copy and document server.
        assertEquals("[[CopyPermission(MONOCHRO_COPY), DocServerPermission, FaxPermission]]", permissions());
    }

    @Test
    public void logoutTimerWaitsForTheDeviceToFinish() throws Exception {
        // logoutDelay is a static field, so the shortened 1.5 s delay is restored in finally;
        // otherwise later tests would get it too.
        LoginManager.logoutDelay = 1500;
        try {
            push("public");
            // With no job, the LogoutEvent timer fires after 1.5 s and logs the public user out.
            waitUntil(() -> !LoginManager.getInstance().isLogged());

            push("public");
            long copied = System.currentTimeMillis();
            DetectionSystem.detected(new DetectionCopyEvent("1", ColorModeName.MONOCHROME, "A4", DuplexModeName.CHARGE_FACE_1));
            // The timer fires while the copy is still processing, so LogoutManager only sets
            // tryToLogout. The logout is carried out once processing ends.
            waitUntil(() -> LogoutManager.getInstance().isTryToLogout());
            waitUntil(() -> !LoginManager.getInstance().isLogged());
            // the logout waited for the device processing to end, 3 s after the job
            assertTrue(System.currentTimeMillis() - copied >= 3000);
        } finally {
            LoginManager.logoutDelay = 60 * 1000;
        }
    }
}
