package com.obvaren.gespage.popup.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvaren.gespage.popup.client.ui.AuthentJFrame;
import com.obvaren.gespage.popup.client.ui.JobsJFrame;
import com.obvaren.gespage.popup.client.ui.LinkMouseListener;
import com.obvaren.gespage.popup.client.ui.SvrMsgJFrame;
import com.obvaren.gespage.popup.client.ws.PopupRestClient;
import com.obvaren.gespage.popup.client.ws.ReqPopup_Context;
import com.obvaren.gespage.popup.client.ws.ReqPopup_DeleteJobList;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.PrintServer;

/**
 * The popup client, started from its main method, against the server stand-in on a free port:
 * the test adds jobs and messages through the server's admin calls and works the client's windows
 * as a user would (no tray under Xvfb, so messages come as dialogs).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PopupClientTest {

    /**
     * The OS user name is used as the server login of the station user and as the owner of every
     * job the test adds. c_ registers under it to act as the same station.
     */
    static final String STATION = System.getProperty("user.name");
    static PrintServer server;
    static PopupClient client;
    static File localFile;
    /**
     * The local file's content before the run; stop writes it back.
     */
    static byte[] shippedSettings;

    @BeforeClass
    public static void startClient() throws Exception {
        server = PrintServer.start(null, 0);
        // Credit is in hundredths, so 5000 shows as 50.00. The card and the print code are what f_
        // and j_ log in with and show.
        admin("/admin/user", "{login:'" + STATION + "',password:'st-pw',display_name:'Station User',card:'CARD42',"
                + "print_code:'424242',credit:5000,limited:true,acc_active:true}");
        // dont_charge is why dora's prices come out as 0.00 in k_ and p_.
        admin("/admin/user", "{login:'dora',password:'dora-pw',rights:{dont_charge:true}}");
        // the client reads gpopup.properties beside its classes: point it at this server for the run
        localFile = new File(new File(PopupClient.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "gpopup.properties");
        shippedSettings = Files.readAllBytes(localFile.toPath());
        // Before main runs, the local file holds only the server address, port and SSL lines.
        local("");
        // main runs on a daemon thread, so the test thread goes on and the JVM can exit while the
        // client is still running.
        Thread main = new Thread(() -> PopupClient.main(new String[0]), "popup-main");
        main.setDaemon(true);
        main.start();
        // field on a Class reads the static field, which stays null until main has created the
        // client.
        client = waitFor(() -> field(PopupClient.class, "client"));
        // The test waits for the client to hold a server token and a login window before any test
        // uses them.
        waitFor(() -> client.popup_token != null && client.authent_frame != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The shipped settings are restored before the server stops.
        Files.write(localFile.toPath(), shippedSettings);
        server.stop();
    }

    @Test
    public void a_secondStartShowsAlreadyRunningAndReturns() throws Exception {
        Thread second = new Thread(() -> PopupClient.main(new String[0]));
        second.start();
        // The second instance must show the already-running dialog; after OK its main returns and
        // the thread ends within 10 s.
        close(dialog(msg("mp_already_running")), JOptionPane.OK_OPTION);
        second.join(10000);
        assertFalse(second.isAlive());
    }

    @Test
    public void b_settingsLayerDefaultsThenServerThenLocalFile() throws Exception {
        // The local file is written before the PopupProperties is built and emptied right after,
        // so the asserts show what was read at construction. NotificationMode keeps its default,
        // Card comes from the server map, and the file's anonymous wins over the server's
        // dynamic_account.
        local("PopupMode=anonymous\n");
        PopupProperties p = new PopupProperties(Map.of("PopupMode", "dynamic_account", "Authentication", "Card"));
        local("");
        assertEquals("TRAY_ICON", p.app_props.getProperty("NotificationMode"));
        assertEquals(GpePopupAuth.CARD, p.getAuthentication());
        assertEquals(PopupMode.ANONYMOUS, p.getPopupMode());
        assertEquals(server.getPort(), (int) p.getServerPort());
    }

    @Test
    public void c_clientRegistersAgainWhenTheServerDropsItsToken() throws Exception {
        String token = client.popup_token;
        AuthentJFrame auth = client.authent_frame;
        assertTrue(field(client.status_frame, "connected"));
        // the same station registering again replaces the client's registration: its feed answers 404
        ReqPopup_Context ctx = new ReqPopup_Context();
        ctx.setSuser(STATION);
        ctx.setHostname(client.hostname);
        String other = new PopupRestClient(client.server_connection).putRegister(ctx).getToken();
        waitFor(() -> client.authent_frame != null && client.authent_frame != auth && PopupClientTest.<Boolean>field(client.status_frame, "connected"));
        // The client's new token is neither its old one nor the one the test's registration got.
        assertFalse(client.popup_token.equals(token) || client.popup_token.equals(other));
        assertFalse(auth.isDisplayable());
    }

    @Test
    public void d_serverMessagesShowAsDialogsOfTheirType() throws Exception {
        // Each server message type pairs with the JOptionPane type its dialog must use.
        Object[][] types = {{"info", JOptionPane.INFORMATION_MESSAGE}, {"warning", JOptionPane.WARNING_MESSAGE},
            {"alert", JOptionPane.ERROR_MESSAGE}};
        for (Object[] t : types) {
            admin("/admin/message", "{msg_type:'" + t[0] + "',msg:'Toner " + t[0] + "'}");
            JOptionPane pane = dialog("Toner " + t[0]);
            assertEquals(t[1], pane.getMessageType());
            close(pane, JOptionPane.OK_OPTION);
        }
    }

    @Test
    public void e_refreshedPopupWindowModeShowsMessageWithLink() throws Exception {
        // The local file switches notifications to a message window, so this message comes as a
        // SvrMsgJFrame rather than a dialog.
        configure("NotificationMode=POPUP_WINDOW\n");
        admin("/admin/message", "{msg_type:'alert',msg:'Paper jam',reproURL:'http://127.0.0.1/help'}");
        SvrMsgJFrame f = waitFor(() -> showing(SvrMsgJFrame.class));
        assertTrue(this.<JLabel>field(f, "jServerMsg").getText().contains("Paper jam"));
        JLabel link = field(f, "jReproLink");
        assertTrue(link.isVisible() && link.getText().contains("href='http://127.0.0.1/help'"));
        assertTrue(Arrays.stream(link.getMouseListeners()).anyMatch(l -> l instanceof LinkMouseListener));
        click(f, "jCancelButton");
        waitFor(() -> !f.isDisplayable());
        // Tray mode, and so dialogs, come back for the later tests.
        configure("");
    }

    @Test
    public void f_loginInEachAuthenticationMode() throws Exception {
        // Each row holds the Authentication value, then the user and password to type and the hint
        // key expected. "No" has one element: no login is asked, so the jobs window comes
        // directly. The card is typed as card42 while the server holds CARD42.
        String[][] modes = {{"No"}, {"UserNameWithEcho", STATION, "", "mp_input_login"},
            {"UserNameNoEcho", STATION, "", "mp_input_login"}, {"LoginPassword", STATION, "st-pw", "mp_input_login_pwd"},
            {"Card", "card42", "", "mp_input_card"}, {"PrintCode", "424242", "", "mp_input_printcode"}};
        for (String[] m : modes) {
            configure("", "Authentication", m[0]);
            job("Mode " + m[0]);
            if (m.length > 1) {
                // login returns the login window, whose hint label is read after the user is in.
                assertEquals(msg(m[3]), this.<JLabel>field(login(m[1], m[2]), "jLabelInputHint").getText());
            }
            JobsJFrame j = jobsWindow();
            // The user field shows the display name with the login in brackets.
            assertEquals("Station User (" + STATION + ")", text(j, "jTextFieldUser"));
            click(j, "jButtonCancel");
            cleared();
        }
    }

    @Test
    public void g_wrongPasswordIsRefusedAndLoginCanBeRetried() throws Exception {
        configure("");
        job("Secret");
        // the server can't be reached for the first try: the next try is made
        AuthentJFrame a = client.authent_frame;
        // The login window's connection is swapped for one that nothing answers, so the first try
        // fails.
        Object reachable = connect(a, unreachable());
        login(STATION, "st-pw");
        // An empty task run and waited for on the event thread makes sure the posted click has
        // run.
        edt(() -> null);
        // The window must show its login as not done before the reachable connection goes back for
        // the next try.
        waitFor(() -> !PopupClientTest.<Boolean>field(a, "isAuthentificationDone"));
        connect(a, reachable);
        login(STATION, "wrong");
        // A wrong password gets the authentication error dialog and the window stays for another
        // try.
        close(dialog(msg("mp_authent_error")), JOptionPane.OK_OPTION);
        login(STATION, "st-pw");
        click(jobsWindow(), "jButtonCancel");
        cleared();
    }

    @Test
    public void h_anonymousModeTakesTheTypedNameWithoutAskingTheServer() throws Exception {
        configure("", "PopupMode", "anonymous", "Authentication", "UserNameWithEcho");
        job("Anonymous");
        // A name with a space is refused on the client, before any server call.
        login("two words", "");
        close(dialog(msg("user_id_no_white_space")), JOptionPane.OK_OPTION);
        login("visitor", ""); // no such user on the server
        JobsJFrame j = jobsWindow();
        assertEquals("visitor", text(j, "jTextFieldUser"));
        click(j, "jButtonValid");
        cleared();
        // The release is still recorded in the station user's history, though the window showed
        // "visitor".
        assertEquals("released", last(STATION).getString("action"));
    }

    @Test
    public void i_unknownUserGetsAnAccountInDynamicMode() throws Exception {
        configure("", "PopupMode", "dynamic_account");
        job("Newcomer");
        login("newbie", "nb-pw");
        // In dynamic mode, an unknown login asks whether to create the account; YES creates it and
        // logs it in.
        close(dialog(msg("mp_user_creation_message")), JOptionPane.YES_OPTION);
        JobsJFrame j = jobsWindow();
        assertEquals("newbie (newbie)", text(j, "jTextFieldUser"));
        click(j, "jButtonValid");
        cleared();
        // The release goes to the new user's history.
        assertEquals("released", last("newbie").getString("action"));
    }

    @Test
    public void j_userContextShowsCreditAndPrintCode() throws Exception {
        configure("", "Authentication", "No");
        job("Context");
        JobsJFrame j = jobsWindow();
        // The credit is read from the server now, since earlier releases may have charged it. It
        // is stored in hundredths: 4970 would show as "49.70".
        long credit = admin("/admin/user/" + STATION, null).getLong("credit");
        assertEquals(String.format(Locale.ENGLISH, "%.2f", credit / 100.0), text(j, "jValueCredit"));
        click(j, "jButtonPrintCode");
        // The print code dialog shows the bundled text followed by the user's code.
        close(dialog(msg("mp_info_print_code") + "424242"), JOptionPane.OK_OPTION);
        click(j, "jButtonCancel");
        cleared();
    }

    @Test
    public void k_pricesAreReevaluatedForTheLoggedInUser() throws Exception {
        configure("");
        // The old window is kept so the wait below only takes a jobs window opened for this job.
        JobsJFrame old = client.jobs_frame;
        job("Priced");
        JobsJFrame j = waitFor(() -> client.jobs_frame != old ? client.jobs_frame : null);
        waitFor(() -> "0.30".equals(text(j, "jValuePrice"))); // 3 mono A4 pages for the station user
        login("dora", "dora-pw"); // dora is not charged
        assertEquals("0.00", text(jobsWindow(), "jValuePrice"));
        job("Priced too"); // a job that comes while dora is logged in is priced for her as well
        AbstractButton all = field(j, "jCheckBoxAll");
        // The select-all box counts both jobs and prices them together at 0.00 for dora.
        waitFor(() -> edt(all::getText).endsWith(": 2 / " + msg("mp_price") + " : 0.00)"));
        // With every job ticked, Cancel has to drop both for cleared to pass.
        click(j, "jCheckBoxAll");
        click(j, "jButtonCancel");
        cleared();
    }

    @Test
    public void l_releaseRenamedProtectedRedirectedJobWithBillingCode() throws Exception {
        // SecureRelease turns on the protect-password field used below.
        configure("", "Authentication", "No", "SecureRelease", "true");
        // target_printer makes the server redirect this job from the default Office-1 to Office-2.
        job("Draft", "target_printer", "Office-2");
        JobsJFrame j = jobsWindow();
        job("Plain");
        waitFor(() -> j.getEvents().size() == 2);
        JComboBox<?> codes = codes(j);
        // The fields are set on the event thread, all in one task, before Print is clicked.
        SwingUtilities.invokeAndWait(() -> {
            this.<JTextComponent>field(j, "jTextFieldRename").setText("Final.pdf");
            this.<JTextComponent>field(j, "jPasswordFieldProtect").setText("1234");
            codes.setSelectedItem("FIN-100");
        });
        click(j, "jButtonValid");
        // After the first release one job stays pending, and the document list moves to "Plain".
        waitFor(() -> pending().length() == 1 && edt(() -> "Plain".equals(this.<JComboBox<?>>field(j, "jComboBoxDocument").getSelectedItem())));
        JSONObject released = last(STATION);
        // Action, new title, billing code, redirected printer and protect password are compared as
        // one string.
        assertEquals("[released, Final.pdf, FIN-100, Office-2, 1234]", Arrays.asList(released.get("action"),
            released.get("title"), released.get("acc"), released.get("printer"), released.get("protect_password")).toString());
        // Plain has no target printer, so the redirect panel is hidden.
        assertFalse(edt(() -> this.<JPanel>field(j, "jPanelRedir").isShowing()));
        click(j, "jButtonValid");
        cleared();
        JSONObject plain = last(STATION);
        assertEquals("[released, Plain, Office-1]", Arrays.asList(plain.get("action"), plain.get("title"), plain.get("printer")).toString());
    }

    @Test
    public void m_jobsAreDeletedOnLoginCancelAndWhenCreditIsShort() throws Exception {
        configure("");
        job("Unwanted");
        // Cancelling the login window deletes the job it was asked for.
        waitFor(() -> client.authent_frame.isShowing());
        click(client.authent_frame, "jButtonCancel");
        cleared();
        assertEquals("deleted", last(STATION).getString("action"));
        job("Small");
        login(STATION, "st-pw");
        JobsJFrame j = jobsWindow();
        long credit = admin("/admin/user/" + STATION, null).getLong("credit");
        // At the 0.10 per page seen for 3 pages, credit/10 + 1 pages costs 10 hundredths more than
        // the credit. With 5000, 501 pages cost 5010.
        job("Huge", "pages_nb", credit / 10 + 1);
        close(dialog(msg("mp_insufficient_credit")), JOptionPane.OK_OPTION);
        // Only the oversized job is deleted; Small stays pending in the open window.
        waitFor(() -> pending().length() == 1 && "deleted".equals(last(STATION).getString("action")));
        click(j, "jButtonCancel");
        cleared();
    }

    @Test
    public void n_billingCodesPageSearchAndRecentlyUsed() throws Exception {
        // With a page size of 5 from the local file, the list pages as ">>" and "<<" entries
        // around at most five codes.
        configure("BillingCodesPageSize=5\n", "Authentication", "No");
        job("Billed");
        JobsJFrame j = jobsWindow();
        JComboBox<?> codes = codes(j);
        assertTrue(items(codes).endsWith("ADM-100, ADM-200, ENG-100, ENG-200, ENG-300, >>]"));
        SwingUtilities.invokeAndWait(() -> codes.setSelectedItem(">>"));
        assertEquals("[<<, FIN-100, FIN-200, HR-100, MKT-100, MKT-200, >>]", items(codes));
        SwingUtilities.invokeAndWait(() -> codes.setSelectedItem(">>"));
        assertEquals("[<<, SAL-100, SAL-200]", items(codes));
        JTextComponent search = field(j, "jTextBillingCodeSearch");
        SwingUtilities.invokeAndWait(() -> {
            search.setText("ENG");
            // setText fires no key event, so the search's key listeners are called by hand to
            // apply the filter.
            for (KeyListener l : search.getKeyListeners()) {
                l.keyReleased(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_G, 'G'));
            }
        });
        assertEquals("[ENG-100, ENG-200, ENG-300]", items(codes));
        SwingUtilities.invokeAndWait(() -> codes.setSelectedItem("ENG-200"));
        click(j, "jButtonValid");
        cleared();
        assertEquals("ENG-200", last(STATION).getString("acc"));
        // the code just used comes first in the next job's list, before the "-" separator
        job("Billed again");
        JobsJFrame k = jobsWindow();
        JComboBox<?> next = codes(k);
        assertTrue(items(next).startsWith("[ENG-200, "));
        // "-" is the separator, not a code. Print is refused with the choose-a-code dialog and the
        // job stays pending.
        SwingUtilities.invokeAndWait(() -> next.setSelectedItem("-"));
        click(k, "jButtonValid");
        close(dialog(msg("choose_a_billing_code")), JOptionPane.OK_OPTION);
        assertEquals(1, pending().length());
        click(k, "jButtonCancel");
        cleared();
    }

    @Test
    public void o_jobCancelledElsewhereClosesTheJobsWindow() throws Exception {
        configure("");
        // job returns the server's job id, which the delete call below names.
        long id = job("Taken elsewhere");
        login(STATION, "st-pw");
        JobsJFrame j = jobsWindow();
        PopupRestClient rest = new PopupRestClient(client.server_connection);
        ReqPopup_Context ctx = new ReqPopup_Context();
        // A second client, registered as another user and host, deletes the job through the REST
        // interface, and the station's jobs window must drop it and close.
        ctx.setSuser("other");
        ctx.setHostname("OTHER");
        ReqPopup_DeleteJobList del = new ReqPopup_DeleteJobList();
        del.setJobids(List.of(Long.toString(id)));
        rest.putDeleteJoblist(rest.putRegister(ctx).getToken(), del);
        waitFor(() -> !j.isShowing() && j.getEvents() == null);
        edt(() -> null); // the event-thread run that dropped the job has ended
        assertFalse(client.authent_frame.isShowing()); // no login asked for a job that is gone
    }

    @Test
    public void p_loginIsRememberedForAuthRememberSeconds() throws Exception {
        // AuthRemember of 5 keeps the last login for 5 seconds after a release or cancel.
        configure("", "AuthRemember", "5");
        job("First");
        login("dora", "dora-pw"); // dora is not charged
        click(jobsWindow(), "jButtonCancel");
        cleared();
        job("Second"); // a new jobs window, priced for the remembered user
        JobsJFrame j = jobsWindow();
        // A price of 0.00 shows that the remembered login is dora, not the station user.
        waitFor(() -> "0.00".equals(text(j, "jValuePrice")));
        click(j, "jButtonCancel");
        assertFalse(client.authent_frame.isShowing());
        cleared();
        // After the 5 seconds the remembered user is cleared to "", well within waitFor's 20 s,
        // and the next job asks for a login again.
        waitFor(() -> "".equals(field(client.authent_frame, "auth_user")));
        job("Third");
        waitFor(() -> client.authent_frame.isShowing());
        click(client.authent_frame, "jButtonCancel");
        cleared();
    }

    @Test
    public void q_releaseTheServerDoesNotGetKeepsTheJob() throws Exception {
        configure("", "Authentication", "No");
        job("Kept");
        JobsJFrame j = jobsWindow();
        codes(j);
        // the server can't be reached when Print is clicked: the job stays in the window, then prints
        Object reachable = connect(j, unreachable());
        click(j, "jButtonValid");
        edt(() -> null);
        // The job must come back in the window with the document list enabled again, and still be
        // pending on the server.
        waitFor(() -> j.getEvents() != null && j.getEvents().size() == 1
            && PopupClientTest.<JComboBox<?>>field(j, "jComboBoxDocument").isEnabled());
        assertEquals(1, pending().length());
        connect(j, reachable);
        click(j, "jButtonValid");
        cleared();
    }

    @Test
    public void r_jobWhoseContextTheServerDoesNotGiveIsCancelled() throws Exception {
        configure("", "Authentication", "No");
        // The swap is on the login window, so the client cannot get the user context for the new
        // job. The job ends up deleted and nothing opens.
        Object reachable = connect(client.authent_frame, unreachable());
        job("No context");
        cleared();
        assertEquals("deleted", last(STATION).getString("action"));
        connect(client.authent_frame, reachable);
    }

    // ---- helpers

    static String msg(String key) {
        // Dialog texts and labels are compared with the English bundled messages.
        return PopupUtils.getBundledMessage(key, Locale.ENGLISH);
    }

    /** An admin call of the server stand-in: POST with a body, GET without. */
    static JSONObject admin(String path, String body) throws Exception {
        // Without a body the request stays a GET. With one it is a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status, so a failed admin call fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Adds a pending job of the station user (3 mono A4 pages unless the pairs say otherwise). */
    static long job(String title, Object... more) throws Exception {
        // The pairs in more are put after the defaults and override them, as in job("Huge",
        // "pages_nb", 501). An odd count fails on the missing value.
        JSONObject j = new JSONObject().put("user", STATION).put("title", title).put("pages_nb", 3).put("format", "A4")
            .put("printer", "Office-1");
        for (int i = 0; i < more.length; i += 2) {
            j.put((String) more[i], more[i + 1]);
        }
        return admin("/admin/job", j.toString()).getLong("jobid");
    }

    /** A connection to a loopback port that nothing listens on. */
    static PopupServerConnection unreachable() throws Exception {
        // Port 0 picks a free port, and the socket is closed on return, so nothing listens there.
        // The same port is given for both of the connection's ports.
        try (ServerSocket socket = new ServerSocket(0)) {
            return new PopupServerConnection("127.0.0.1", socket.getLocalPort(), socket.getLocalPort(), false);
        }
    }

    /** Points a window at another server connection; gives the one it had. */
    static Object connect(Object window, Object connection) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not on a superclass.
        Field f = window.getClass().getDeclaredField("server_connection");
        f.setAccessible(true);
        Object before = f.get(window);
        f.set(window, connection);
        return before;
    }

    static JSONArray pending() throws Exception {
        return admin("/admin/user/" + STATION, null).getJSONArray("pending");
    }

    /** Waits until the station user has no pending job and the jobs window has let go of its jobs. */
    static void cleared() throws Exception {
        // jobs_frame is null until the first jobs window exists.
        waitFor(() -> pending().isEmpty() && (client.jobs_frame == null || client.jobs_frame.getEvents() == null));
    }

    static JSONObject last(String login) throws Exception {
        JSONArray h = admin("/admin/user/" + login, null).getJSONArray("history");
        // This is the newest history entry; an empty history makes getJSONObject(-1) throw.
        return h.getJSONObject(h.length() - 1);
    }

    static void local(String lines) throws Exception {
        // The given lines come after the server lines. Properties.load keeps the last value of a
        // repeated key, so they could override them.
        Files.writeString(localFile.toPath(), "ServerAddress=127.0.0.1\nServerPort=" + server.getPort() + "\nServerSSL=false\n" + lines);
    }

    /** Sets the server's popup parameters (defaults, then the given pairs) and the local file, then sends a refresh. */
    static void configure(String localLines, String... params) throws Exception {
        // The defaults are set again on each call, so one test's parameters never carry into the
        // next. Map.of is immutable, so it is copied into a LinkedHashMap before the pairs are put
        // in.
        Map<String, String> p = new LinkedHashMap<>(Map.of("PopupMode", "account", "Authentication", "LoginPassword",
            "AuthRemember", "0", "SecureRelease", "false"));
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        admin("/admin/params", new JSONObject().put("popup_params", p).toString());
        local(localLines);
        // The refresh message makes the client load new properties. The wait ends when it holds a
        // new object and the status window shows that same one.
        PopupProperties before = client.popup_props;
        admin("/admin/message", "{msg_type:'refresh'}");
        waitFor(() -> client.popup_props != before && field(client.status_frame, "props") == client.popup_props);
    }

    static AuthentJFrame login(String user, String password) throws Exception {
        // The login window is found only once it shows.
        AuthentJFrame a = waitFor(() -> client.authent_frame.isShowing() ? client.authent_frame : null);
        // the window refills the user field when it gets activated: type only after that
        for (long end = System.currentTimeMillis() + 2000; !a.isActive() && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // invokeLater and not invokeAndWait, since Valid may open a modal dialog that would block
        // this thread.
        SwingUtilities.invokeLater(() -> {
            PopupClientTest.<JTextComponent>field(a, "jPasswordFieldUser").setText(user);
            PopupClientTest.<JTextComponent>field(a, "jPasswordField").setText(password);
            PopupClientTest.<AbstractButton>field(a, "jButtonValid").doClick();
        });
        return a;
    }

    static JobsJFrame jobsWindow() throws Exception {
        // The window counts only once it shows at least one job.
        return waitFor(() -> client.jobs_frame != null && client.jobs_frame.isShowing() && client.jobs_frame.getEvents() != null
            && !client.jobs_frame.getEvents().isEmpty() ? client.jobs_frame : null);
    }

    /** Clicks later on the event thread: the click may open a modal dialog. */
    static void click(Object frame, String button) {
        SwingUtilities.invokeLater(() -> PopupClientTest.<AbstractButton>field(frame, button).doClick());
    }

    static String text(Object frame, String name) throws Exception {
        Component c = field(frame, name);
        // Labels and text components are both read on the event thread.
        return edt(() -> c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText());
    }

    /** The billing code list, once the worker that the window starts has filled it. */
    static JComboBox<?> codes(JobsJFrame frame) throws Exception {
        JComboBox<?> box = field(frame, "jComboBoxAccCode");
        // "[]" is what items gives for an empty list.
        waitFor(() -> !"[]".equals(items(box)));
        return box;
    }

    static String items(JComboBox<?> box) throws Exception {
        return edt(() -> {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++) {
                out.add(box.getItemAt(i));
            }
            return out.toString();
        });
    }

    /**
     * Gives the first showing window of the type, or null so that waitFor keeps polling.
     */
    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** The option pane of a showing dialog whose message holds the text. */
    static JOptionPane dialog(String text) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The option pane is taken to be the first component of the dialog's content pane.
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    if (String.valueOf(p.getMessage()).contains(text)) {
                        return p;
                    }
                }
            }
            return null;
        });
    }

    /**
     * Answers a dialog. The dialog resets its value when its "shown" event comes, which the thread
     * showing it posts under the tree lock: taking that lock puts the answer after it.
     */
    static void close(JOptionPane pane, int value) throws Exception {
        // Holding the tree lock while posting makes the answer run after the dialog's own reset of
        // its value.
        synchronized (pane.getTreeLock()) {
            SwingUtilities.invokeLater(() -> pane.setValue(value));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T edt(Callable<T> read) throws Exception {
        // A one-slot array carries the result out of the lambda.
        Object[] out = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = read.call();
            } catch (Exception e) {
                // A checked exception is wrapped; invokeAndWait then throws it as an
                // InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        return (T) out[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // A Class owner reads a static field, with null as the receiver.
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 20 s for a value that is neither null nor false. */
    static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            T v = check.call();
            // Null and Boolean.FALSE mean not yet. For a boolean check the value returned is TRUE.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // The deadline is checked only after a failed check, so one more check runs just
            // before the timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
