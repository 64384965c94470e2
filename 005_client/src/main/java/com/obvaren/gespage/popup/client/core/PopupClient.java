/*
 * Runs the desktop print-popup client: it registers the station with the server, keeps a
 * long-polling loop for notifications, and hands each event to Swing frames on the event dispatch
 * thread. main first enforces a single running instance and sets the working directory, which must
 * be set before any properties are read, then builds the server connection. run() makes one
 * registration attempt, creates the frames, and then loops forever on the calling thread. While
 * popup_token is null the loop retries registration with growing delays; once it is set, the loop
 * waits for events. popup_token, popup_props and the frame fields are shared between the polling
 * thread and the event dispatch thread.
 */
package com.obvaren.gespage.popup.client.core;

import com.obvaren.gespage.popup.client.ui.AuthentJFrame;
import com.obvaren.gespage.popup.client.ui.JobsJFrame;
import com.obvaren.gespage.popup.client.ui.StatusJFrame;
import com.obvaren.gespage.popup.client.ws.PopupEvent;
import com.obvaren.gespage.popup.client.ws.PopupFeedRestClient;
import com.obvaren.gespage.popup.client.ws.PopupJobType;
import com.obvaren.gespage.popup.client.ws.PopupMsgType;
import com.obvaren.gespage.popup.client.ws.PopupRestClient;
import com.obvaren.gespage.popup.client.ws.ReqPopup_Context;
import com.obvaren.gespage.popup.client.ws.ResPopup_Context;
import com.obvaren.gespage.popup.client.ws.ResPopup_Events;
import com.obvaren.gespage.popup.client.ws.ResPopup_Notification;
import com.obvaren.gespage.popup.client.ws.ResPopup_Params;
import com.sun.jersey.api.client.UniformInterfaceException;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PopupClient {

    /**
     * Lock id passed to JUnique in main; a second process asking for the same id fails with
     * AlreadyLockedException.
     */
    public static final String POPUP_JUNIQUE_APPID = "obvaren.gespagepopup";
    PopupServerConnection server_connection;
    PopupProperties popup_props;
    /**
     * A non-null value means the station is registered; the main loop chooses between registering
     * and polling from this field alone, and every disconnect path sets it back to null.
     */
    String popup_token = null;
    /**
     * Set from both the registration and the params responses, and handed to each new JobsJFrame.
     */
    Integer price_scale = 1;
    StatusJFrame status_frame = null;
    AuthentJFrame authent_frame = null;
    JobsJFrame jobs_frame = null;
    String station_user;
    String hostname;
    PopupUserContext user_context;
    /**
     * Read timeout in milliseconds for the notification feed client; each notification response
     * replaces it with the server's timeout in seconds times 1000, e.g. 300 becomes 300000.
     */
    private int timeout_delay = 300000; // 5 min
    /**
     * Backoff table in milliseconds for failed registrations; backgroundGespageConnection moves
     * one step per failure and then stays on the last entry.
     */
    private final int reconnection_delays[] = {
        5000, // 0:00:05
        10000, // 0:00:10
        15000, // 0:00:15
        20000, // 0:00:20
        30000, // 0:00:30
        60000, // 0:01:00
        120000, // 0:02:00
        240000, // 0:04:00
        300000, // 0:05:00
        600000, // 0:10:00
    };

    public PopupClient(PopupServerConnection server_connection) {
        this.server_connection = server_connection;
    }

    /**
     * Station info must come first because registration sends the user and host name; the first
     * connection also builds popup_props, which the frames below need.
     */
    public void run() {
        initStationInformation();

        firstGespageConnection();

        try {
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            PopupLogger.getInstance().getLogger().warning("There is no Native Look&Feel !");
        }

        // The authentication frame is built only if the first registration gave a token; otherwise
        // the reconnect branch of the loop builds it later.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (popup_token != null) {
                    authent_frame = new AuthentJFrame(server_connection, popup_props, popup_token, station_user, hostname);
                }
                status_frame = new StatusJFrame(popup_props, popup_token != null);
            }
        });

        // Never returns: the calling thread becomes the connection and polling thread.
        gespageConnectionProcess();

    }

    /**
     * Each pass either reconnects (token null) or waits for one batch of events; exceptions are
     * caught per pass, so the loop keeps running after any failure.
     */
    private void gespageConnectionProcess() {
        while (true) {
            try {
                if (popup_token == null) {
                    backgroundGespageConnection();
                    initGespageConnection();
                    // Runnables posted with invokeLater run in the order they were posted, so the
                    // status frame created in run() already exists when this one calls
                    // setTrayIconConnected.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            authent_frame = new AuthentJFrame(server_connection, popup_props, popup_token, station_user, hostname);
                            status_frame.setTrayIconConnected();
                        }
                    });
                } else {
                    List<PopupEvent> events = backgroundGespageNotification();
                    handleEvents(events);
                }
            } catch (PopupDisconnectedException e) {
                // Clearing the token makes the next pass go back through registration, and the
                // frames tied to the old token are disposed on the event dispatch thread.
                popup_token = null;
                PopupLogger.getInstance().getLogger().log(Level.WARNING, "We will reinitialize popup because it is disconnected..", e);
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (authent_frame != null) {
                            authent_frame.dispose();
                            authent_frame = null;
                        }
                        if (jobs_frame != null) {
                            jobs_frame.dispose();
                            jobs_frame = null;
                        }
                        status_frame.setTrayIconDisconnected();
                    }
                });
                try {
                    // Fixed wait of the first backoff step (5 s) before re-registering after the
                    // server drops the popup.
                    Thread.sleep(reconnection_delays[0]);
                } catch (InterruptedException ie) {
                }
            } catch (Exception e) {
                PopupLogger.getInstance().getLogger().log(Level.WARNING, "Exception during connection : {0}", new Object[]{e.getMessage()});
                // Same cleanup as a disconnect but without the fixed wait; the next pass still
                // waits between failed attempts inside backgroundGespageConnection.
                popup_token = null;
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (authent_frame != null) {
                            authent_frame.dispose();
                            authent_frame = null;
                        }
                        if (jobs_frame != null) {
                            jobs_frame.dispose();
                            jobs_frame = null;
                        }
                        status_frame.setTrayIconDisconnected();
                    }
                });
            }
        }
    }

    /**
     * Blocks until registration succeeds. For example, the third failure (i = 2) sleeps 15000 ms
     * plus a random extra of up to 60000 ms, so between 15 and 75 seconds.
     */
    private void backgroundGespageConnection() {
        int i = 0;
        while (popup_token == null) {
            registerToGespage();
            if (popup_token == null) {
                try {
                    // Math.random() * 1000 * 60 adds a random spread in [0, 60000) ms on top of
                    // the table value.
                    Thread.sleep(reconnection_delays[i] + (int) ((Math.random() * 1000) * 60));
                } catch (InterruptedException e) {
                }
                // Holds the index on the last entry, so from the tenth failure on each wait is
                // 600000 ms plus the random spread.
                if (i < reconnection_delays.length - 1) {
                    i++;
                }
            }
        }
    }

    /**
     * We must try to register on server the first time. If registered we init
     * GespageConnection. If server was not found, we must init default server
     * properties from local file.
     */
    private void firstGespageConnection() {
        // Only one attempt here; if it fails, the token stays null and the main loop handles the
        // retries.
        registerToGespage();

        try {
            // Runs whether or not registration worked, so popup_props is never left unset before
            // the frames are created in run().
            initGespageConnection();
        } catch (PopupDisconnectedException e) {
            popup_token = null;
        }


    }

    /**
     * <ol>
     * <li>Get server params if we are registered on server</li>
     * <li>Set popup properties attribute</li>
     * </ol>
     *
     * @throws PopupDisconnectedException
     */
    private void initGespageConnection() throws PopupDisconnectedException {
        Map<String, String> params_map = null;
        // Without a token no server params are fetched, and the null map leaves out the server
        // layer of the properties.
        if (popup_token != null) {
            params_map = getServerParams();
        }
        popup_props = new PopupProperties(params_map);
    }

    /**
     * Registers the popup on the server. If connection and registration
     * succeed, the token and price scale are stored; otherwise the token is
     * left unchanged.
     */
    private void registerToGespage() {
        ReqPopup_Context req_context = new ReqPopup_Context();
        req_context.setSuser(station_user);
        req_context.setHostname(hostname);
        req_context.setVersion(PopupProperties.POPUP_VERSION);

        PopupRestClient rest_client = new PopupRestClient(server_connection);
        try {
            ResPopup_Context res_context = rest_client.putRegister(req_context);
            // Any other return code leaves both fields unchanged.
            if (res_context.getRet_code() == HttpURLConnection.HTTP_OK) {
                popup_token = res_context.getToken();
                price_scale = res_context.getPrice_scale();
            }
        } catch (Exception e) {
            PopupLogger.logMessage(Level.WARNING, "Exception during registration : " + e.getMessage());
        }

    }

    /**
     * Returns null when the call fails, so callers fall back to the bundled and local properties.
     */
    private Map<String, String> getServerParams() {
        Map<String, String> map_params = null;
        PopupRestClient rest_client = new PopupRestClient(server_connection);
        try {
            ResPopup_Params res_params = rest_client.getParams(popup_token);
            map_params = res_params.toMap();
            price_scale = res_params.getPrice_scale();
        } catch (Exception e) {
            PopupLogger.logMessage(Level.WARNING, "Exception in get params : " + e.getMessage());
        }
        return map_params;
    }

    /**
     * An event with a job type goes to the jobs frame whatever its message type; a refresh event
     * reloads the properties; any other event is shown only if it has a message type and non-blank
     * text.
     */
    private void handleEvents(List<PopupEvent> events) throws PopupDisconnectedException {
        for (PopupEvent event : events) {
            if (event.getJob_type() != PopupJobType.none) {
                SwingUtilities.invokeLater(new PublishJobRunnable(event));
            } else if (event.getMsg_type() == PopupMsgType.refresh) {
                // Runs on the polling thread: it fetches the server params again and rebuilds the
                // properties from all three layers before pushing them to the open frames.
                Map<String, String> params_map = null;
                if (popup_token != null) {
                    params_map = getServerParams();
                }
                popup_props = new PopupProperties(params_map);
                if (authent_frame != null) {
                    authent_frame.setProps(popup_props);
                    authent_frame.redrawCustomComponents();
                }
                if (status_frame != null) {
                    status_frame.setProps(popup_props);
                    status_frame.updateTrayToolTip();
                }
            } else if (event.getMsg_type() != PopupMsgType.none && event.getMsg() != null && !event.getMsg().trim().isEmpty()) {
                SwingUtilities.invokeLater(new PublishMsgRunnable(event));
            }
        }
    }

    /**
     * Long-polls the feed until a non-empty batch of events arrives and returns it. Only a 303
     * leads to an events fetch; 200 and 204 answers, empty batches and unexpected event codes
     * start another poll.
     */
    private List<PopupEvent> backgroundGespageNotification() throws PopupDisconnectedException {
        List<PopupEvent> events = null;
        try {
            while (true) {
                // A new feed client is created on each pass so it uses the timeout_delay from the
                // latest response.
                PopupFeedRestClient restfeed_client = new PopupFeedRestClient(server_connection, timeout_delay);
                ResPopup_Notification res = restfeed_client.getNotif(popup_token);
                // 404 means the server no longer knows this token; the loop in
                // gespageConnectionProcess catches the exception and registers again.
                if (res.getRet_code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    timeout_delay = res.getTimeout() * 1000;
                    throw new PopupDisconnectedException("Popup unregistered by server. getNotif return code = " + res.getRet_code());

                } else if (res.getRet_code() == HttpURLConnection.HTTP_SEE_OTHER) {
                    timeout_delay = res.getTimeout() * 1000;
                    // One event at least must be notified : get them
                    PopupRestClient rest_client = new PopupRestClient(server_connection);
                    try {
                        ResPopup_Events res_events = rest_client.getEvents(popup_token);
                        if (res_events.getRet_code() == HttpURLConnection.HTTP_NOT_FOUND) {
                            throw new PopupDisconnectedException("Popup unregistered by server. getNotif return code = " + res.getRet_code());
                        } else if (res_events.getRet_code() == HttpURLConnection.HTTP_NO_CONTENT) {
                            // 204 means nothing is pending, so polling starts again.
                            continue; // No events
                        } else if (res_events.getRet_code() == HttpURLConnection.HTTP_OK) {
                            // Events retrieving
                            events = res_events.getEvents();
                            if (events == null || events.isEmpty()) {
                                continue;
                            }
                            // Leaves the polling loop only with a non-null, non-empty list.
                            break;
                        } else {
                            // Other codes are logged and the loop keeps polling with the same
                            // token.
                            PopupLogger.getInstance().getLogger().log(Level.WARNING, "Error when getting events. return code {0}", new Object[]{res_events.getRet_code()});
                        }
                    } catch (UniformInterfaceException e) {
                        throw new PopupDisconnectedException("Unexpected HTTP return code in popup client", e);
                    }
                } else if (res.getRet_code() == HttpURLConnection.HTTP_OK) {
                    // No events in this notice : the server returned for timeout or signal
                    timeout_delay = res.getTimeout() * 1000;
                } else {
                    // Any code other than 200, 303 or 404 is treated as a disconnection.
                    throw new PopupDisconnectedException("Unexpected Popup return code : " + res.getRet_code());
                }
            }
        } catch (UniformInterfaceException e) {
            // HTTP errors from the feed client also count as a disconnection.
            throw new PopupDisconnectedException("Unexpected HTTP return code in popupfeed client", e);
        }
        PopupLogger.logMessage(Level.FINE, "We retrieved these event from gespage server:  : " + events);
        return events;
    }

    /**
     * Both values are sent at registration; the host name falls back to an empty string when it
     * cannot be resolved.
     */
    private void initStationInformation() {
        station_user = System.getProperty("user.name");

        try {
            hostname = InetAddress.getLocalHost().getHostName();
            if (hostname != null) {
                hostname = PopupUtils.standardizeStationName(hostname);
            } else {
                hostname = "";
            }
        } catch (UnknownHostException uhe) {
            hostname = "";
        }
    }

    /**
     * Set by main from the jar location and read by PopupProperties when it loads
     * gpopup.properties, so main must set it before any properties object is built.
     */
    private static String workingDir;

    public static String getWorkingDir() {
        return workingDir;
    }
    
    /**
     * Copies the message fields when it is created on the polling thread; run() on the event
     * dispatch thread only reads these copies.
     */
    public class PublishMsgRunnable implements Runnable {

        private String msg;
        private PopupMsgType msg_type;
        private String reproURL;

        public PublishMsgRunnable(PopupEvent event) {
            msg = event.getMsg();
            reproURL = event.getReproURL();
            msg_type = event.getMsg_type();

        }

        @Override
        public void run() {
            status_frame.publishMessage(msg, msg_type, reproURL);
        }
    }

    /**
     * Reuses the open jobs frame only while its getEvents() is non-null; otherwise the old frame
     * is disposed and a new one is built with the current token, properties and price scale.
     */
    private class PublishJobRunnable implements Runnable {

        private PopupEvent event = null;

        public PublishJobRunnable(PopupEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (jobs_frame == null || jobs_frame.getEvents() == null) {
                if (jobs_frame != null) {
                    jobs_frame.dispose();
                }
                jobs_frame = new JobsJFrame(server_connection, popup_props, popup_token, station_user, price_scale, authent_frame, status_frame);
                jobs_frame.notifyJob(event);
            } else {
                jobs_frame.notifyJob(event);
            }
        }
    }
    
    private static PopupClient client = null;

    /**
     * Steps, in the order they depend on each other: single-instance check, working directory,
     * locale, local properties, server connection, then run().
     */
    public static void main(String[] args) {
        PopupLogger.logMessage(Level.INFO, "Popup version " + PopupProperties.POPUP_VERSION + " started.");

        // check if already running
        try {
            // create a test lock file
            String gpopuptest_file = "gpopup.test." + (new Date()).getTime();
            // Test and lock files are kept under the .junique folder in the user's home directory.
            File JUNIQUE_LOCK_FILES_DIR = new File(System.getProperty("user.home"), ".junique");
            File JUNIQUE_LOCK_TEST_FILE = new File(JUNIQUE_LOCK_FILES_DIR, gpopuptest_file);

            // the lock is only checked if the test file can be created
            JUNIQUE_LOCK_FILES_DIR.mkdirs();
            // If the test file cannot be created, the single-instance check is skipped and startup
            // goes on.
            if (JUNIQUE_LOCK_TEST_FILE.createNewFile()) {
                // try to acquire the application lock
                boolean alreadyRunning;
                try {
                    PopupLogger.logMessage(Level.INFO, "Getting lock to run...");
                    // Throws AlreadyLockedException when another process already holds this id.
                    JUnique.acquireLock(POPUP_JUNIQUE_APPID);
                    PopupLogger.logMessage(Level.INFO, "Obtained lock to run...");
                    alreadyRunning = false;
                } catch (AlreadyLockedException e) {
                    alreadyRunning = true;
                }
                if (alreadyRunning) {
                    // Can't get lock so app is already running
                    JOptionPane.showMessageDialog(null, PopupUtils.getBundledMessage("mp_already_running", Locale.getDefault()), "GespagePopup", JOptionPane.ERROR_MESSAGE);
                    // The test file is removed before exiting so it does not stay in the lock
                    // folder.
                    JUNIQUE_LOCK_TEST_FILE.delete();
                    return;
                }
                // Have the lock; not already running, remove the test file
                JUNIQUE_LOCK_TEST_FILE.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Path of the jar or class folder, URL-encoded. For example,
        // ".../popup%20client/popup.jar" decodes to ".../popup client/popup.jar", and cutting
        // after the last "/" gives ".../popup client/".
        String path = PopupClient.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            String decodedPath = URLDecoder.decode(path, "UTF-8");
            workingDir = decodedPath.substring(0, decodedPath.lastIndexOf("/") + 1);
        } catch (UnsupportedEncodingException uee) {
            workingDir = "./";
        }

        PopupUtils.initDefaultLocale();

        // Reads only the local gpopup.properties file, which is found through the workingDir set
        // just above.
        PopupProperties localProperties = new PopupProperties();

        String arg_serverIP = localProperties.getServerIP();
        // Falls back to the host name "gespage" when the local file gives no address.
        if (arg_serverIP == null || arg_serverIP.isEmpty()) {
            arg_serverIP = "gespage";
        }
        Integer arg_serverPort = localProperties.getServerPort();
        Integer arg_serverPortSSL = localProperties.getServerSSLPort();
        Boolean arg_serverSSL = localProperties.getSSL();

        String s_config = "Popup connecting to server [" + arg_serverIP + "] on port ";
        if (arg_serverSSL) {
            s_config += arg_serverPortSSL + " (SSL) and " + arg_serverPort;
        } else {
            s_config += arg_serverPort;
        }
        PopupLogger.logMessage(Level.INFO, s_config);

        // The SSL port and flag are passed together; the log line above lists both ports only when
        // SSL is on.
        PopupServerConnection connection = new PopupServerConnection(arg_serverIP, arg_serverPort, arg_serverPortSSL, arg_serverSSL);
        client = new PopupClient(connection);
        client.run();

    }
}
