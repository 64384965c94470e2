/*
 * Runs the Gespage application as an Xlet on the device panel and drives its lifecycle through the
 * shared manager singletons and the DataAccessCenter. initXlet calls initSystem, which sets up the
 * xlet, login, accounting, display and communication managers and reads the xlet arguments in
 * parseConfig. It then sizes the root frame and registers a logout key listener by reflection.
 * startXlet and pauseXlet switch the paused flag, the status manager and screen visibility.
 * destroyXlet, suspend and the resume methods unregister listeners, stop status polling and clear
 * manager state, partly driven by the power-save sub state.
 */
package com.obvaren.gespage;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.impl.AuthenticateExternalLoginModule;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.DisplayInfo;
import com.obvaren.gespage.impl.data.DevicesParams;
import com.obvaren.gespage.manager.StatusManager;
import com.obvaren.gespage.impl.listeners.AccountingListener;
import com.obvaren.gespage.manager.TimerManager;
import com.obvaren.gespage.manager.DisplayManager;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.LoginManager;
import com.obvaren.gespage.manager.ScreenManager;
import com.obvaren.gespage.manager.XletManager;
import com.obvaren.gespage.ssl.GespageHostnameVerifier;
import com.obvaren.gespage.ssl.SSLManager;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import jp.co.velralio.dsdk.auth.external.DetectionSystem;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.dsdk.system.SystemInfo;
import jp.co.velralio.dsdk.util.IntEnum;
import jp.co.velralio.dsdk.xlet.SaveEnergyMode;
import jp.co.velralio.dsdk.xlet.UnavailableContainerException;
import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateChangeException;
import jp.co.velralio.dsdk.xlet.XletSubStateEnum;

/**
 * 
 * GespageXlet Type
 * 
 * Gespage xlet implementation class
 * 
 */
public class GespageXlet implements SaveEnergyMode, Xlet {
    /**
     * Builds the log prefix from the simple class name in brackets, e.g.
     * "com.obvaren.gespage.GespageXlet" becomes "[GespageXlet]".
     */
    private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";
    /**
     * Null until initXlet stores it; initSystem, parseConfig, quit and the resume methods read it,
     * so they need initXlet to have run first.
     */
    private XletContext xletContext = null;
    /**
     * Filled by initSystem from DisplayManager; initXlet reads its width and height only after
     * initSystem has returned.
     */
    private DisplayInfo displayInfo;
    /**
     * Created and registered with DetectionSystem in initSystem, and the same instance is removed
     * in destroyXlet.
     */
    private AccountingListener listener;
    /**
     * Null means no key listener is registered; initXlet registers one only while it is null, and
     * destroyXlet resets it to null.
     */
    private KeyListener keyListener = null;

    /**
     * Order matters here: initSystem must run before the frame is sized, because displayInfo is
     * only set and initialized inside initSystem.
     */
    public synchronized void initXlet(XletContext context) throws XletStateChangeException {
        final String methodName = "initXlet";
        Logs.separatorStar();
        Logs.info(className, methodName, methodName);
        Logs.separatorStar();

        this.xletContext = context;
        // initialize all managers
        initSystem();

        ScreenManager nvm = ScreenManager.getInstance();
        // get rootframe
        Frame rootFrame = getRootFrame(context);
        // Makes the root frame cover the whole display, e.g. a 800x480 display gives bounds
        // (0,0,800,480).
        rootFrame.setBounds(0,0,displayInfo.getWidth(),displayInfo.getHeight());
        if (keyListener == null) {
            keyListener = new IPanelLogoutKeyListener(this);
            try {
                Logs.debug(className, methodName, "registering key listener");
                // OperationPanel is reached by reflection, so any Exception from the lookup or the
                // calls is logged as a warning and initialization goes on without the logout key
                // listener.
                Class cls = Class.forName("jp.co.velralio.dsdk.panel.OperationPanel");
                Object obj = cls.getMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
                // The KeyListener Class object is loaded on first use and cached in the static
                // keyListenerClass field; later calls here and in destroyXlet reuse it.
                cls.getMethod("addKeyListener", new Class[] { keyListenerClass == null ? (keyListenerClass = loadClass("jp.co.velralio.dsdk.panel.event.KeyListener")) : keyListenerClass }) //$NON-NLS-1$
                   .invoke(obj, new Object[] { keyListener });
            } catch (Exception e) {
                Logs.warning(className, methodName, "Unable to register logout key listener, probably pre 10.x SDK: " + e);  //$NON-NLS-1$
            }
        } else {
            Logs.warning(className, methodName, "keyListener already initialize");
        }
        // The screen manager is initialized with the root frame whether or not the key listener
        // could be registered.
        nvm.init(rootFrame);
    }

    /**
     * This method starts the Xlet (called every time the Xlet is started)
     */
    public synchronized void startXlet() {
        final String methodName = "startXlet";
        Logs.separatorStar();
        Logs.info(className, methodName, methodName);
        Logs.separatorStar();
        // leave paused mode.
        com.obvaren.gespage.impl.data.DataAccessCenter.getInstance().getDeviceParams().setIsDevicePaused(false);

        ScreenManager screenManager = ScreenManager.getInstance();

        screenManager.setHidden(false);

        StatusManager statusManager = StatusManager.getInstance();
        statusManager.start();
    }

    /**
     * Called when pausing the Xlet.
     */
    public synchronized void pauseXlet() {
        final String methodName = "pauseXlet";
        Logs.separatorStar();
        Logs.info(className, methodName, methodName);
        Logs.separatorStar();
        DevicesParams sysInfo = com.obvaren.gespage.impl.data.DataAccessCenter.getInstance().getDeviceParams();
        // toggle pause mode.
        boolean inPause = !sysInfo.isIsDevicePaused();
        sysInfo.setIsDevicePaused(inPause);

        StatusManager statusManager = StatusManager.getInstance();
        Logs.info(className, methodName, "");
        // The status manager is stopped in both branches, even when the toggle has just un-paused
        // the device.
        statusManager.stop();
        ScreenManager nomanager = ScreenManager.getInstance();
        // Screen visibility follows the new value of the flag.
        if (sysInfo.isIsDevicePaused()) {
            nomanager.setHidden(true);
        } else {
        	nomanager.setHidden(false);
        }
    }

    /**
     * This method destroys the Xlet before it is unloaded
     * @param force force destruction
     */
    public synchronized void destroyXlet(boolean force) throws XletStateChangeException {
        final String methodName = "destroyXlet"; 
        Logs.separatorStar();
        Logs.info(className, methodName, "Xlet being destroyed");
        Logs.separatorStar();

        Logs.info(className, methodName, "remove DetectionEventListener");
        try {
            // A failure to unregister is only logged, so the rest of the teardown still runs.
            DetectionSystem.removeDetectionEventListener(listener);
        } catch (Exception e) {
            Logs.error(className, methodName, "Error unregistering detection listener. " + e.getMessage());
        }
        if (keyListener != null) {
            try {
                Logs.debug(className, methodName, "removing key listener");
                Class cls = Class.forName("jp.co.velralio.dsdk.panel.OperationPanel");
                Object obj = cls.getMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
                // Mirrors the registration in initXlet, using the same cached KeyListener class
                // and the same listener instance.
                cls.getMethod("removeKeyListener", new Class[] { keyListenerClass == null ? (keyListenerClass = loadClass("jp.co.velralio.dsdk.panel.event.KeyListener")) : keyListenerClass }) //$NON-NLS-1$
                   .invoke(obj, new Object[] { keyListener });
            } catch (Exception e) {
                Logs.warning(className, methodName, "Unable to remove key listener, probably pre 10.x SDK: " + e);  //$NON-NLS-1$
            } finally {
                // Cleared in finally, so a later initXlet registers a fresh listener even when
                // removal failed.
                keyListener = null;
            }
        }
        StatusManager statusManager = StatusManager.getInstance();
        Logs.info(className, methodName, "");
        statusManager.stop();

        Logs.info(className, methodName, "clean");
        // clean runs after status polling has stopped, so it clears the managers while nothing
        // else is polling.
        clean();

        Logs.separatorStar();
        Logs.info(className, methodName, "Xlet destroyed");
        Logs.separatorStar();
    }

    private void initSystem() {
        final String methodName = "initSystem";

        XletManager xletManager = XletManager.getInstance();
        // The context must be set before init, because init is given no other argument.
        xletManager.setContext(xletContext);
        xletManager.init();

        com.obvaren.gespage.impl.data.DataAccessCenter dataCenter = com.obvaren.gespage.impl.data.DataAccessCenter.getInstance();
        // cocad client service
        CocadClientService cocadService = dataCenter.getCocadClientService();
        // The xlet id is copied into the device parameters after XletManager.init.
        dataCenter.getDeviceParams().setXletId(xletManager.getXletId());
        // set serialCode as deviceId
        SystemInfo si = new SystemInfo();
        // The machine serial code from the platform SystemInfo becomes the device ID sent by the
        // cocad client service.
        String serialCode = si.getProperty("dsdk.machine.serialcode");
        cocadService.setDeviceID(serialCode);
        Logs.debug(className, methodName, "serial number : " + serialCode);
        
        LoginManager loginManager = LoginManager.getInstance();
        // The external login module is registered before the login manager is enabled.
        loginManager.register(new AuthenticateExternalLoginModule());
        loginManager.enable();

        listener = new AccountingListener();
        // accounting listener
        if (DetectionSystem.addDetectionEventListener(listener)) {
            Logs.debug(className, methodName, "addDectectionEventListener suceed");
        } else {
            Logs.debug(className, methodName, "addDectectionEventListener failed");
        }

        // These getInstance calls create the singletons early; their return values are not used.
        com.obvaren.gespage.factory.ScreenFactory.getInstance();
        ScreenManager.getInstance();

        DisplayManager ddm = DisplayManager.getInstance();
        displayInfo = ddm.getDisplayInfo();
        // DisplayInfo is initialized with the xlet context here, before initXlet reads its size.
        displayInfo.init(xletContext);

        // parseConfig runs before CommunicationManager.init, so the server, port, SSL and servlet
        // values are already stored when that init runs.
        parseConfig();

        com.obvaren.gespage.manager.CommunicationManager.getInstance().init();
       
    }

    private void parseConfig() {
        final String methodName = "parseConfig";
        com.obvaren.gespage.impl.data.DataAccessCenter dataCenter = com.obvaren.gespage.impl.data.DataAccessCenter.getInstance();
        DevicesParams config = dataCenter.getDeviceParams();
        CocadClientService cocadService = dataCenter.getCocadClientService();
        // read the xlet arguments
        String variables[] = (String[]) (String[]) xletContext.getXletProperty("jp.co.velralio.dsdk.xlet.args");
        Logs.info(className, methodName, "args length: " + (variables == null ? 0 : variables.length));
        // Remembers that "port:0" was seen, so a later "ssl:true" can still switch the default
        // port to the SSL one.
        boolean defaultPort = false;
        if (variables != null) {
        	for(int i = 0; i < variables.length; i++) {
        		String value = variables[i];
                // strings[1] is read without a length check. Only the serverIP branch catches a
                // missing value, and there it ends parsing, so later arguments are ignored.
                String strings[] = com.obvaren.gespage.impl.tools.UtilsString.split(value, ":");
                if (strings != null) {
                    // Keys that are not recognized are skipped without a log entry.
                    if ("version".equals(strings[0])) {
                        config.setVersionFirmware(strings[1]);
                        Logs.info(className, methodName, "version firmware: " + config.getVersionFirmware());
                    } else if ("serverIP".equals(strings[0])) {
                        try {
                            cocadService.setServer(strings[1]);
                            Logs.info(className, methodName, "server: " + strings[1]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Logs.error(className,methodName,"server ip not set in the dalp file.");
                            // there is no server ip.
                            // stop.
                            return;
                        }
                    } else if ("servletID".equals(strings[0])) {
                        com.obvaren.gespage.manager.ServletConfig.getInstance().setTargetId(strings[1]);
                        Logs.info(className, methodName, "servlet id: " + strings[1]);
                    } else if ("port".equals(strings[0])) {
                        // if port set to 0, check ssl.
                        if ("0".equals(strings[1])) {
                            // default.
                            defaultPort = true;
                            // The default depends on arguments already parsed: with "ssl:true"
                            // before "port:0" this picks 7181 at once; with "port:0" first and SSL
                            // not yet enabled it picks 7180, and the later ssl branch raises it to
                            // 7181.
                            if (cocadService.isIsSsl()) {
                                cocadService.setPort("7181");
                            } else {
                                cocadService.setPort("7180");
                            }
                        } else {
                            // if port is set, use it..
                            cocadService.setPort(strings[1]);
                        }
                        Logs.info(className, methodName, "port: " + strings[1]);
                    } else if ("ssl".equals(strings[0])) {
                        // Whether the value counts as true is decided by UtilsString.isTrue.
                        if (com.obvaren.gespage.impl.tools.UtilsString.isTrue(strings[1])) {
                            try {
                                cocadService.setIsSsl(true);
                                cocadService.setHttp("https://");
                                // Only an earlier "port:0" is replaced; an explicit port such as
                                // "port:8443" stays as set.
                                if (defaultPort) {
                                    cocadService.setPort("7181");
                                }
                                // set up TrustManager
                                SSLContext sslContext = SSLContext.getInstance("SSL");

                                SSLManager sslManager = SSLManager.getInstance();
                                TrustManager certificateListener[] = { sslManager };
                                sslContext.init(null, certificateListener,
                                        null);
                                // set default SSL socket factory to the one
                                // created before
                                Logs.info(className, methodName, "settings default ssl socket factory");
                                // This sets the process-wide default factory, so every
                                // HttpsURLConnection opened afterwards uses SSLManager for
                                // certificate checks.
                                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                                        .getSocketFactory());

                                // set host name verifier.
                                GespageHostnameVerifier hv = new GespageHostnameVerifier();
                                Logs.info(className, methodName, "settings default hostname verifier");
                                // Likewise the process-wide default, so every later
                                // HttpsURLConnection checks host names with
                                // GespageHostnameVerifier.
                                HttpsURLConnection.setDefaultHostnameVerifier(hv);

                            } catch (KeyManagementException e1) {
                                e1.printStackTrace();
                            } catch (NoSuchAlgorithmException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            cocadService.setIsSsl(false);
                            cocadService.setHttp("http://");
                        }
                        Logs.info(className, methodName, "ssl: " + strings[1]);
                    } else if ("mode".equals(strings[0])) {
                        // Only the exact value "1" selects mode 1; any other value, e.g. "2" or
                        // "yes", gives mode 0.
                        if ("1".equals(strings[1])) {
                            config.seteTerminalMode(1);
                        } else {
                            config.seteTerminalMode(0);
                        }
                    }
                }
        	}
        }
    }

    /**
     * Runs a forced destroyXlet and then tells the platform the xlet is gone; if destroyXlet
     * throws, notifyDestroyed is skipped and the exception is dropped.
     */
    private void quit() {
        Logs.info(className, "quit", "");
        try {
            destroyXlet(true);
            xletContext.notifyDestroyed();
        } catch (XletStateChangeException e) {

        }
    }

    /**
     * Walks up the parent chain from the xlet container to the first Frame and returns null when
     * the chain ends without one. An unavailable container is turned into an
     * XletStateChangeException so initXlet can report it.
     */
    private static Frame getRootFrame(XletContext context) throws XletStateChangeException {
        Component container = null;

        try {
            container = context.getContainer();
        } catch (UnavailableContainerException e) {
            throw new XletStateChangeException(e.toString());
        }

        // The container itself is returned at once when it is already a Frame.
        while (!(container instanceof Frame)) {
            Component p = container.getParent();
            if (p == null)
                return null;
            container = p;
        }
        return (Frame) container;
    }

    /**
     * Resets the shared singletons in a fixed order: data, errors, screens (hidden before they are
     * removed), login module, timers, and last communication.
     */
    private void clean() {
        final String methodName = "clean";
        Logs.info(className, methodName, "remove DataAccessCenter");
        com.obvaren.gespage.impl.data.DataAccessCenter.getInstance().clean();
        Logs.info(className, methodName, "remove ErrorManager");
        ErrorManager.getInstance().clean();
        Logs.info(className, methodName, "remove NavigationManager");
        ScreenManager manager = ScreenManager.getInstance();
        manager.setHidden(true);
        manager.removeAll();
        Logs.info(className, methodName, "remove LoginManager");
        LoginManager.getInstance().unregister();
        Logs.info(className, methodName, "remove TimerManager");
        TimerManager.getInstance().clean();
        com.obvaren.gespage.manager.CommunicationManager.getInstance().clean();
        Logs.info(className, methodName, "clean finished");
    }

    /**
     * Logs out any logged-in user and then clears stored data, stops status polling and removes
     * all screens. The sub state is only logged and does not change what is done.
     */
    public synchronized void suspend(XletSubStateEnum subStateEnum) {
        final String methodName = "suspend"; 	
    	Logs.separatorStar();
    	Logs.info(className, methodName, "");
    	Logs.separatorStar();
    	
    	LoginManager l_manager = LoginManager.getInstance();
    	if(l_manager.isLogged()) {
    		l_manager.logout();
    	}

        com.obvaren.gespage.impl.data.DataAccessCenter.getInstance().clean();
        
        StatusManager statusManager = StatusManager.getInstance();
        Logs.info(className, methodName, "");
        statusManager.stop();
        ScreenManager screenManager = ScreenManager.getInstance();
        screenManager.removeAll();
        
        // Sub states are matched by their IntEnum integer values rather than by object identity.
        if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
            Logs.info(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_ENERGY");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
            Logs.info(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_LOW");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
            Logs.info(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_NIGHT");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
            Logs.info(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_STANDBY");
        }
    }

    /**
     * Marks the display for refresh, cancels the timers and freezes the timer manager. Only
     * PWD_ENERGY acts further, by calling pauseXlet and reporting the paused state to the
     * platform; the other sub states are only logged.
     */
    public synchronized void resumeActive(XletSubStateEnum subStateEnum) {
       final String methodName = "resumeActive";
       Logs.separatorStar();
       Logs.info(className, methodName, "");
       Logs.separatorStar();

       DisplayManager dispInfoManager = DisplayManager.getInstance();
       dispInfoManager.getDisplayInfo().setRefresh(true);
       
       TimerManager tm = TimerManager.getInstance();
       tm.clean();
       tm.setFrozen(true);

       if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
           Logs.info(className, methodName, "XletSubStateEnum.PWD_ENERGY");
           // pauseXlet toggles the flag, so this pauses only when the device was active, e.g.
           // after startXlet the flag goes from false to true and the screens hide.
           pauseXlet();
           xletContext.notifyPaused();
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
           Logs.info(className, methodName, "XletSubStateEnum.PWD_LOW");
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
           Logs.info(className, methodName, "XletSubStateEnum.PWD_NIGHT");
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
           Logs.info(className, methodName, "XletSubStateEnum.PWD_STANDBY");
       }
       return;
    }

    /**
     * Handles the same sub states as resumeActive but leaves the display refresh flag and the
     * timers untouched; only PWD_ENERGY pauses and notifies the platform.
     */
    public synchronized void resumePause(XletSubStateEnum subStateEnum) {
    	final String methodName = "resumePause";
    	Logs.separatorStar();
    	Logs.info(className, methodName, "");
    	Logs.separatorStar();
      
    	if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
    		Logs.info(className, methodName, "XletSubStateEnum.PWD_ENERGY");
    		pauseXlet();
    		xletContext.notifyPaused();
    	} else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
    		Logs.info(className, methodName, "XletSubStateEnum.PWD_LOW");
    	} else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
    		Logs.info(className, methodName, "XletSubStateEnum.PWD_NIGHT");
    	} else if (((IntEnum)subStateEnum).getValue()  == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
    		Logs.info(className, methodName, "XletSubStateEnum.PWD_STANDBY");
    	}
    	
    	return; 
     }

    // Accessor for the private log prefix.
    static String getClassName(GespageXlet xlet) {
        return xlet.className;
    }

    // Cached KeyListener class for the reflective OperationPanel calls.
    static Class keyListenerClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. That is an Error, so the catch
     * (Exception) blocks around the reflective calls in initXlet and destroyXlet do not catch it.
     */
    static Class loadClass(String name) {
       try {
                      return Class.forName(name);
       } catch (ClassNotFoundException e) {
                      throw new NoClassDefFoundError(e.getMessage());
       }
    }
}
