/*
 * Runs a desktop client that registers this station with a print server, then long-polls it for
 * events and turns them into Swing windows and tray messages. main takes a single-instance lock,
 * resolves the working directory and connection settings, and calls run. run registers once,
 * builds the UI on the event thread, then stays in gespageConnectionProcess for good. That loop
 * registers again with growing delays whenever popup_token is null, waits for a batch of events,
 * and dispatches jobs, property refreshes and messages. popup_token, popup_props, price_scale and
 * the frame fields are shared between this worker thread and the Swing event thread.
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

public class PopupClient
{
	/**
	 * main passes this id to JUnique.acquireLock; a second process using the same id gets
	 * AlreadyLockedException and shows an error instead of starting.
	 */
	public static final String POPUP_JUNIQUE_APPID = "obvaren.gespagepopup";
	
	//Managers
	PopupServerConnection server_connection;
	/**
	 * Replaced as a whole by initGespageConnection and by refresh events; existing frames receive
	 * the new object through setProps, and new frames receive it at construction.
	 */
	PopupProperties popup_props;
	
	//Gespage communication
	String popup_token;
	/**
	 * Starts at 1 and is overwritten by the registration reply and by every successful params
	 * reply; new JobsJFrame instances receive the current value.
	 */
	Integer price_scale;
	
	//UI
	StatusJFrame status_frame;
	AuthentJFrame authent_frame;
	/**
	 * Created lazily by PublishJobRunnable and disposed on disconnection; every shown access runs
	 * inside a runnable queued on the Swing event thread.
	 */
	JobsJFrame jobs_frame; 
	
	//Station informations
	String station_user;
	String hostname;
	PopupUserContext user_context;
	
	//Timeout until next reconnection
	private int timeout_delay;
	/**
	 * Sleep schedule in milliseconds for backgroundGespageConnection. The nth consecutive failed
	 * attempt waits the nth entry plus up to one minute of random jitter. Once the last entry
	 * (600000 ms, ten minutes) is reached, every later attempt reuses it.
	 */
	private final int[] reconnection_delays = {5000, 10000, 15000, 20000, 30000, 60000, 120000, 240000, 300000, 600000};
	
	/**
	 * Constructor
	 * @param connection
	 */
	public PopupClient(PopupServerConnection connection)
	{
		// A null token means "not registered"; the connection loop uses that as its signal to
		// register again.
		popup_token = null;
		price_scale = 1;
		authent_frame = null;
		jobs_frame = null;
		status_frame = null;
		// First long-poll timeout for PopupFeedRestClient: 300000 ms, five minutes. Every server
		// reply that carries a timeout in seconds replaces it.
		timeout_delay = 300000;
		
		// The same connection object is handed to every REST client and frame this class creates.
		server_connection = connection;
	}
	
	/**
	 * Start the popup system
	 */
	public void run()
	{
		//Init station information
		initStationInformation();
		
		//First connection
		firstGespageConnection();
		
		//UI Initialization
		try {
            // The look and feel must be set before the frames below are built. If it fails,
            // Swing's default is kept and only a warning is logged.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) { PopupLogger.getInstance().getLogger().warning("There is no Native Look&Feel !"); }
		
		//Create UI
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				//Create input JFrame
				if(popup_token != null) {
					// If the first registration failed there is no token yet, so no authentication
					// frame is made here; the connection loop builds one after a later successful
					// registration.
					authent_frame = new AuthentJFrame(server_connection, popup_props, popup_token, station_user, hostname);
				}
				
				//Create status icon
				status_frame = new StatusJFrame(popup_props, popup_token != null);
			}
		});
		
		//Connection to gespage and reconnection if disconnected.
		gespageConnectionProcess();
	}
	
	/**
	 * Never returns. Each pass registers if needed, waits for one non-empty batch of events and
	 * handles it. Any failure clears the token, so the next pass registers again.
	 */
	private void gespageConnectionProcess()
	{
		while(true) {
			try {
				//Register to gespage (retried forever until the client is connected to GESPAGE)
				if(popup_token == null)
				{
					//First connection to gespage
					backgroundGespageConnection();
					
					//Gespage init connection
					initGespageConnection();
					
					//InputJFrame Initialization
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							authent_frame = new AuthentJFrame(server_connection, popup_props, popup_token, station_user, hostname);
							status_frame.setTrayIconConnected();
						}
					});
				}
				
				//Wait for getNotif to return and then get and handle events
				List<PopupEvent> events = backgroundGespageNotification();
				// handleEvents can replace popup_props while the worker thread continues; the next
				// pass goes straight back to polling as long as the token stays set.
				handleEvents(events);
				
			} catch (PopupDisconnectedException pe) {
				//Disconnection of popup : we restart the function !
				popup_token = null;
				// The queued cleanup disposes windows tied to the old token. status_frame is
				// already set when it runs, because the runnable that creates it was queued
				// earlier on the same event queue.
				PopupLogger.getInstance().getLogger().log(Level.WARNING, "We will reinitialize popup because it is disconnected..", pe);
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(authent_frame != null) {
							authent_frame.dispose();
							authent_frame = null;
						}
						if(jobs_frame != null) {
							jobs_frame.dispose();
							jobs_frame = null;
						}
						status_frame.setTrayIconDisconnected();
					}
				});
			} catch (Exception e) {
				// Any other failure, such as a runtime error or a failed REST call, gets the same
				// reset as a disconnection, so the loop never exits on an exception.
				PopupLogger.getInstance().getLogger().log(Level.WARNING, "Exception during connection : {0}", new Object[]{e.getMessage()}); 
				popup_token = null;
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(authent_frame != null) {
							authent_frame.dispose();
							authent_frame = null;
						}
						if(jobs_frame != null) {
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
	 * Try to connect to Gespage in background
	 * Increase delay between consecutive tries
	 */
	private void backgroundGespageConnection() {
		// Index into reconnection_delays; it restarts at 0 on every call, so each new
		// disconnection begins again with the shortest delay.
		int i = 0;
		while(popup_token == null) {
			//Register to gespage
			registerToGespage();
			
			//If connection => return and start gespageConnection
			if(popup_token != null) {
				return;
			}
			
			// Example: after the first failed try it sleeps 5000 ms plus 0 to 59999 ms of jitter.
			// An interrupt only cuts the sleep short, and the loop tries again.
			try { Thread.sleep(reconnection_delays[i] + (int) (Math.random()*1000.0*60.0)); }
			catch (InterruptedException e) {}
			
			// Stops at the last index, so delays stop growing at 600000 ms and the array is never
			// read past its end.
			if(i < reconnection_delays.length - 1) {
				i++;
			}
		}
	}

	/**
	 * Try to connect to Gespage at the first connection
	 */
	private void firstGespageConnection()
	{
		//Register to gespage
		registerToGespage();
		
		//Init connection 
		try {
			// If registration failed, the token is null and the properties are built from a null
			// map, so the UI still gets a PopupProperties object while offline.
			initGespageConnection();
		} catch (PopupDisconnectedException e) {
			popup_token = null;
		}
	}
	
	/**
	 * Connection to gespage : retrieve properties and registration
	 * @throws PopupDisconnectedException 
	 */
	private void initGespageConnection() throws PopupDisconnectedException
	{
		// The map stays null when there is no token, and also when getServerParams fails.
		Map<String, String> params_map = null;
		if(popup_token != null) {
			params_map = getServerParams();
		}
		popup_props = new PopupProperties(params_map);
	}
	
	/**
	 * Register to Gespage server
	 */
	private void registerToGespage()
	{
		//Registration request
		ReqPopup_Context req_context = new ReqPopup_Context();
		// The station user name and the standardized host name identify this client to the server.
		req_context.setSuser(station_user);
		req_context.setHostname(hostname);
		req_context.setVersion("8.2.4");
		PopupRestClient rest_client = new PopupRestClient(server_connection);
		try {
			ResPopup_Context res_context = rest_client.putRegister(req_context);
			// The token is stored only on HTTP 200. Any other code or exception leaves popup_token
			// unchanged, which is null on the loop path, so the caller retries.
			if(res_context.getRet_code() == HttpURLConnection.HTTP_OK) {
				popup_token = res_context.getToken();
				price_scale = res_context.getPrice_scale();
			}
		} catch (Exception e) {
			PopupLogger.logMessage(Level.WARNING, "Exception during registration : " + e.getMessage());
		}
	}
	
	/**
	 * Get popup properties with GESPAGE REST encoded 
	 * @return the properties map, or null on error
	 */
	private Map<String, String> getServerParams()
	{
		Map<String, String> map_params = null;
		PopupRestClient rest_client = new PopupRestClient(server_connection);
		try {
			// Uses the current token. On any exception the method logs and returns null, and
			// price_scale keeps its previous value.
			ResPopup_Params res_params = rest_client.getParams(popup_token);
			map_params = res_params.toMap();
			price_scale = res_params.getPrice_scale();
		} catch (Exception e) {
			PopupLogger.logMessage(Level.WARNING, "Exception in get params : " + e.getMessage());
		}
		return map_params;
	}
	
	/**
	 * Handle retrieved events
	 * - Job events => publish to the JobsJFrame
	 * - Refresh events => refresh the popup properties and the UIs
	 * - Message events => publish the message
	 * @param events
	 * @throws PopupDisconnectedException
	 */
	private void handleEvents(List<PopupEvent> events) throws PopupDisconnectedException
	{
		PublishMsgRunnable msg_runnable;
		// Each event takes exactly one branch: a job type wins over any message type, then
		// refresh, then a non-blank message.
		for(PopupEvent event : events)
		{
			if(event.getJob_type() != PopupJobType.none)
			{
				// Job events are queued to the event thread, where PublishJobRunnable either
				// reuses the jobs window or creates a new one.
				SwingUtilities.invokeLater(new PublishJobRunnable(event));
			}
			else if(event.getMsg_type() == PopupMsgType.refresh)
			{
				// The refresh runs on this worker thread: it fetches params again, replaces
				// popup_props, then pushes the new object into the authentication and status
				// frames.
				Map<String, String> params_map = null;
				if(popup_token != null) {
					params_map = getServerParams();
				}
				popup_props = new PopupProperties(params_map);
				
				if(authent_frame != null) {
					authent_frame.setProps(popup_props);
					authent_frame.redrawCustomComponents();
				}
				if(status_frame != null) {
					status_frame.setProps(popup_props);
					status_frame.updateTrayToolTip();
				}
			} else if(event.getMsg_type() != PopupMsgType.none && event.getMsg() != null && !event.getMsg().trim().isEmpty()) {
				// Events whose message type is none, or whose text is null or blank, are dropped
				// without notice.
				msg_runnable = new PublishMsgRunnable(event);
				SwingUtilities.invokeLater(msg_runnable);
			}
		}
	}
	
	/**
	 * In background, get notification from Gespage.
	 * (until we receive events or we got disconnected)
	 * @return event
	 * @throws PopupDisconnectedException
	 */
	private List<PopupEvent> backgroundGespageNotification() throws PopupDisconnectedException
	{
		List<PopupEvent> events = null;
		try {
			// Leaves only by break, once a non-empty event list has arrived, or by exception. The
			// caller therefore never receives a null or empty list.
			while(true) {
				// A new feed client on each poll picks up the latest timeout_delay.
				PopupFeedRestClient restfeed_client = new PopupFeedRestClient(server_connection, timeout_delay);
				ResPopup_Notification res = restfeed_client.getNotif(popup_token);
				
				// 404 means the server dropped this registration. Its timeout, given in seconds,
				// is stored in ms before the throw, e.g. 300 becomes 300000.
				if(res.getRet_code() == HttpURLConnection.HTTP_NOT_FOUND) {
					timeout_delay = res.getTimeout() * 1000;
					throw new PopupDisconnectedException("Popup unregistered by server. getNotif return code = " + res.getRet_code());
				}
				
				else if(res.getRet_code() == HttpURLConnection.HTTP_SEE_OTHER) {
					// 303 means events are waiting; they are fetched with a separate getEvents
					// call using the same token.
					timeout_delay = res.getTimeout() * 1000;
					
					PopupRestClient rest_client = new PopupRestClient(server_connection);
					try {
						ResPopup_Events res_events = rest_client.getEvents(popup_token);
						if(res_events.getRet_code() == HttpURLConnection.HTTP_NOT_FOUND) {
							throw new PopupDisconnectedException("Popup unregistered by server. getNotif return code = " + res.getRet_code());
						} else if(res_events.getRet_code() == HttpURLConnection.HTTP_NO_CONTENT) {
							// 204 means nothing to deliver, so polling resumes.
							continue;
						} else if(res_events.getRet_code() == HttpURLConnection.HTTP_OK) {
							events = res_events.getEvents();
							// An OK reply with a null or empty list also resumes polling.
							if(events != null && !events.isEmpty()) {
								break;
							} else {
								continue;
							}
						} else {
							// Any other events code is logged and then falls through to the next
							// poll without throwing.
							PopupLogger.getInstance().getLogger().log(Level.WARNING, "Error when getting events. return code {0}", new Object[]{res_events.getRet_code()});
						}
					} catch (UniformInterfaceException e) {
						throw new PopupDisconnectedException("Unexpected HTTP return code in popup client", e);
					}
				} else if(res.getRet_code() == HttpURLConnection.HTTP_OK) {
					// A feed 200 means the poll ended without pending events; only the timeout is
					// updated before polling again.
					timeout_delay = res.getTimeout() * 1000;
					continue;
				} else {
					// Any other feed code is treated as a disconnection.
					throw new PopupDisconnectedException("Unexpected Popup return code : " + res.getRet_code());
				}
			}
		} catch (UniformInterfaceException e) {
			// A UniformInterfaceException from the feed call becomes PopupDisconnectedException,
			// so the outer loop registers again.
			throw new PopupDisconnectedException("Unexpected HTTP return code in popupfeed client", e);
		}
		
		PopupLogger.logMessage(Level.FINE, "We retrieved these event from gespage server:  : " + events);
		return events;
	}
	
	/**
	 * Get information about the machine
	 */
	private void initStationInformation()
	{
		//Station user name
		station_user = System.getProperty("user.name");
		
		//Hostname
		try {
			// The host name is standardized by PopupUtils before use. A null name or an
			// UnknownHostException yields "" instead, and that value is still sent at
			// registration.
			hostname = InetAddress.getLocalHost().getHostName();
			
			if(hostname != null) {
				hostname = PopupUtils.standardizeStationName(hostname);
			} else {
				hostname = "";
			}
		} catch (UnknownHostException uhe) {
			hostname = "";
		}
	}
	
	/**
	 * PublishMessage Runnable for published Messages
	 */
	public class PublishMsgRunnable implements Runnable
	{
		private String msg;
		private PopupMsgType msg_type;
		private String reproURL;
		
		/**
		 * Copies message, URL and type at construction, so the queued runnable reads only these
		 * fields and not the event.
		 */
		public PublishMsgRunnable(PopupEvent event)
		{
			msg = event.getMsg();
			reproURL = event.getReproURL();
			msg_type = event.getMsg_type();
		}

		@Override
		public void run() {
			// Runs on the event thread; status_frame presents the message according to its type
			// and URL.
			status_frame.publishMessage(msg, msg_type, reproURL);
		}
	}
	
	/**
	 * PublishJob Runnable for received new Jobs
	 */
	private class PublishJobRunnable implements Runnable
	{
		private PopupEvent event = null;

		public PublishJobRunnable(PopupEvent event)
		{
			this.event = event;
		}

		@Override
		public void run()
		{
			//Connection is already running and listening for new jobs
			if(jobs_frame != null && jobs_frame.getEvents() != null)
			{
				jobs_frame.notifyJob(event);
				return;
			}
			
			//Create jobsFrame if it is not and add new job
			if(jobs_frame != null) {
				// Otherwise any existing frame is disposed and replaced by one built from the
				// current token, properties and price_scale.
				jobs_frame.dispose();
			}
			
			jobs_frame = new JobsJFrame(server_connection, popup_props, popup_token, station_user, price_scale, authent_frame, status_frame);
			jobs_frame.notifyJob(event);
		}
	}
	
    /**
     * Set in main from the code source location; it stays null until main has run.
     */
    private static String workingDir;
	public static String getWorkingDir() {
		return workingDir;
	}
	
	private static PopupClient client = null;
	public static void main(String[] args)
	{
		PopupLogger.logMessage(Level.INFO, "Popup version 8.2.4 started.");
		
		// Check if popup is already running
		try {
			// The timestamp gives each launch its own test file name.
			String gpopuptest_file = "gpopup.test." + (new Date()).getTime();

			File JUNIQUE_LOCK_FILES_DIR = new File(System.getProperty("user.home"), ".junique");
			File JUNIQUE_LOCK_TEST_FILE = new File(JUNIQUE_LOCK_FILES_DIR, gpopuptest_file);

			JUNIQUE_LOCK_FILES_DIR.mkdirs();
			// The lock check runs only when a file can be created in ~/.junique. If it cannot, or
			// if anything throws, startup continues without the single-instance check.
			boolean canCreateLockFiles = JUNIQUE_LOCK_TEST_FILE.createNewFile();
			if (canCreateLockFiles) {
				boolean alreadyRunning = false;
				try {
					PopupLogger.logMessage(Level.INFO, "Getting lock to run...");
					// acquireLock throws AlreadyLockedException when another process already holds
					// this id.
					JUnique.acquireLock(POPUP_JUNIQUE_APPID);
					PopupLogger.logMessage(Level.INFO, "Obtained lock to run...");
				} catch (AlreadyLockedException e) {
					alreadyRunning = true;
				}
				if (alreadyRunning) {
					// another instance located.
					JOptionPane.showMessageDialog(null, 
							PopupUtils.getBundledMessage("mp_already_running", Locale.getDefault()),
							"GespagePopup",
							 JOptionPane.ERROR_MESSAGE);
					// The test file is deleted on both the exit path and the continue path.
					JUNIQUE_LOCK_TEST_FILE.delete();
					return;
				}
				JUNIQUE_LOCK_TEST_FILE.delete();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
        
		//Get working directory
        String path = PopupClient.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
        	// The code source path is URL-encoded, e.g. %20 for a space. Decoding it and cutting
        	// after the last '/' keeps the directory, e.g. "/opt/app/popup.jar" becomes
        	// "/opt/app/".
        	String decodedPath = URLDecoder.decode(path, "UTF-8");
            workingDir = decodedPath.substring(0, decodedPath.lastIndexOf("/") + 1);
        } catch (UnsupportedEncodingException uee) {
            workingDir = "./";
        }   
        
        //Init default LOCALE
        PopupUtils.initDefaultLocale();
        
        //Get launch parameters
		PopupProperties localProperties = new PopupProperties();
		String arg_serverIP = localProperties.getServerIP();
		if(arg_serverIP == null || arg_serverIP.isEmpty()) {
			// A missing or empty server address falls back to a fixed default host name.
			arg_serverIP = "gespage";
		}
		
		Integer arg_serverPort = localProperties.getServerPort();
		Integer arg_serverPortSSL = localProperties.getServerSSLPort();
		Boolean arg_serverSSL = localProperties.getSSL();
		
		String s_config = "Popup connecting to server [" + arg_serverIP + "] on port ";
		// With SSL enabled, both the SSL port and the plain port are logged.
		if(arg_serverSSL == true)
			s_config += arg_serverPortSSL + " (SSL) and " + arg_serverPort;
		else
			s_config += arg_serverPort;
		
		PopupLogger.logMessage(Level.INFO, s_config);

		//Popup launch
		PopupServerConnection connection = new PopupServerConnection(arg_serverIP, arg_serverPort, arg_serverPortSSL, arg_serverSSL);
		client = new PopupClient(connection);
		// run never returns normally, so the main thread becomes the connection loop.
		client.run();
	}
}
