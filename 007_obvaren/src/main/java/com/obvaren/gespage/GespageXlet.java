package com.obvaren.gespage;

import com.obvaren.gespage.d.a;
import com.obvaren.gespage.impl.AuthenticateExternalLoginModule;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.b.b;
import com.obvaren.gespage.impl.data.b_2;
import com.obvaren.gespage.impl.data.d;
import com.obvaren.gespage.impl.listeners.AccountingListener;
import com.obvaren.gespage.manager.TimerManager;
import com.obvaren.gespage.manager.c;
import com.obvaren.gespage.manager.e;
import com.obvaren.gespage.manager.g;
import com.obvaren.gespage.manager.h;
import com.obvaren.gespage.manager.j;
import com.obvaren.gespage.ssl.GespageHostnameVerifier;
import com.obvaren.gespage.ssl.SSLManager;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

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
    private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";
    private XletContext xletContext = null;
    private b displayInfo;
    private AccountingListener listener;
    private KeyListener keyListener = null;

    public synchronized void initXlet(XletContext context) throws XletStateChangeException {
        final String methodName = "initXlet";
        a.c();
        a.c(className, methodName, methodName);
        a.c();

        this.xletContext = context;
        // initialize all managers
        initSystem();

        h nvm = h.a();
        // get rootframe
        Frame rootFrame = getRootFrame(context);
        rootFrame.setBounds(0,0,displayInfo.a(),displayInfo.b());
        if (keyListener == null) {
            keyListener = new IPanelLogoutKeyListener(this);
            try {
                a.a(className, methodName, "registering key listener");
                Class cls = Class.forName("jp.co.velralio.dsdk.panel.OperationPanel");
                Object obj = cls.getMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
                cls.getMethod("addKeyListener", new Class[] { keyListenerClass == null ? (keyListenerClass = loadClass("jp.co.velralio.dsdk.panel.event.KeyListener")) : keyListenerClass }) //$NON-NLS-1$
                   .invoke(obj, new Object[] { keyListener });
            } catch (Exception e) {
                a.d(className, methodName, "Unable to register logout key listener, probably pre 10.x SDK: " + e);  //$NON-NLS-1$
            }
        } else {
            a.d(className, methodName, "keyListener already initialize");
        }
        nvm.a(rootFrame);
    }

    /**
     * This method starts the Xlet (called every time the Xlet is started)
     */
    public synchronized void startXlet() {
        final String methodName = "startXlet";
        a.c();
        a.c(className, methodName, methodName);
        a.c();
        // leave paused mode.
        com.obvaren.gespage.impl.data.a_2.a_4().a_6().i(false);

        h nm = h.a();

        nm.a(false);

        d tm = d.a();
        tm.a_4();
    }

    /**
     * Called when pausing the Xlet.
     */
    public synchronized void pauseXlet() {
        final String methodName = "pauseXlet";
        a.c();
        a.c(className, methodName, methodName);
        a.c();
        b_2 sysInfo = com.obvaren.gespage.impl.data.a_2.a_4().a_6();
        // toggle pause mode.
        boolean inPause = !sysInfo.i_2();
        sysInfo.i(inPause);

        com.obvaren.gespage.manager.d tm = com.obvaren.gespage.manager.d.a();
        a.c(className, methodName, "");
        tm.a_5();
        h nomanager = h.a();
        if (sysInfo.i_2()) {
            nomanager.a(true);
        } else {
        	nomanager.a(false);
        }
    }

    /**
     * This method destroys the Xlet before it is unloaded
     * @param force force destruction
     */
    public synchronized void destroyXlet(boolean force) throws XletStateChangeException {
        final String methodName = "destroyXlet"; 
        a.c();
        a.c(className, methodName, "Xlet being destroyed");
        a.c();

        a.c(className, methodName, "remove DetectionEventListener");
        try {
            DetectionSystem.removeDetectionEventListener(listener);
        } catch (Exception e) {
            a.b(className, methodName, "Error unregistering detection listener. " + e.getMessage());
        }
        if (keyListener != null) {
            try {
                a.a(className, methodName, "removing key listener");
                Class cls = Class.forName("jp.co.velralio.dsdk.panel.OperationPanel");
                Object obj = cls.getMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
                cls.getMethod("removeKeyListener", new Class[] { keyListenerClass == null ? (keyListenerClass = loadClass("jp.co.velralio.dsdk.panel.event.KeyListener")) : keyListenerClass }) //$NON-NLS-1$
                   .invoke(obj, new Object[] { keyListener });
            } catch (Exception e) {
                a.d(className, methodName, "Unable to remove key listener, probably pre 10.x SDK: " + e);  //$NON-NLS-1$
            } finally {
                keyListener = null;
            }
        }
        com.obvaren.gespage.manager.d tm = com.obvaren.gespage.manager.d.a();
        a.c(className, methodName, "");
        tm.a_5();

        a.c(className, methodName, "clean");
        clean();

        a.c();
        a.c(className, methodName, "Xlet destroyed");
        a.c();
    }

    private void initSystem() {
        final String methodName = "initSystem";

        j xletManager = j.a();
        xletManager.a(xletContext);
        xletManager.a_7();

        com.obvaren.gespage.impl.data.a_2 dataCenter = com.obvaren.gespage.impl.data.a_2.a_4();
        // cocad client service
        CocadClientService cocadService = dataCenter.a_5();
        dataCenter.a_6().e(xletManager.b());
        // set serialCode as deviceId
        SystemInfo si = new SystemInfo();
        String serialCode = si.getProperty("dsdk.machine.serialcode");
        cocadService.setDeviceID(serialCode);
        a.a(className, methodName, "serial number : " + serialCode);
        
        g loginManager = g.a();
        loginManager.a(new AuthenticateExternalLoginModule());
        loginManager.c_4();

        listener = new AccountingListener();
        // accounting listener
        if (DetectionSystem.addDetectionEventListener(listener)) {
            a.a(className, methodName, "addDectectionEventListener suceed");
        } else {
            a.a(className, methodName, "addDectectionEventListener failed");
        }

        com.obvaren.gespage.factory.a_2.a();
        h.a();

        c ddm = c.a();
        displayInfo = ddm.a_4();
        displayInfo.a(xletContext);

        parseConfig();

        com.obvaren.gespage.manager.b.a().b();
       
    }

    private void parseConfig() {
        final String methodName = "parseConfig";
        com.obvaren.gespage.impl.data.a_2 dataCenter = com.obvaren.gespage.impl.data.a_2.a_4();
        b_2 config = dataCenter.a_6();
        CocadClientService cocadService = dataCenter.a_5();
        // read the xlet arguments
        String variables[] = (String[]) (String[]) xletContext.getXletProperty("jp.co.velralio.dsdk.xlet.args");
        a.c(className, methodName, "args length: " + (variables == null ? 0 : variables.length));
        if (variables != null) {
        	for(int i = 0; i < variables.length; i++) {
        		String value = variables[i];
                String strings[] = com.obvaren.gespage.impl.tools.g.a(value, ":");
                if (strings != null) {
                    if ("version".equals(strings[0])) {
                        config.j(strings[1]);
                        a.c(className, methodName, "version firmware: " + config.j_2());
                    } else if ("serverIP".equals(strings[0])) {
                        try {
                            cocadService.setServer(strings[1]);
                            a.c(className, methodName, "server: " + strings[1]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            a.b(className,methodName,"server ip not set in the dalp file.");
                            // there is no server ip.
                            // stop.
                            return;
                        }
                    } else if ("servletID".equals(strings[0])) {
                        com.obvaren.gespage.manager.b.a().a(strings[1]);
                        a.c(className, methodName, "servlet id: " + strings[1]);
                    } else if ("port".equals(strings[0])) {
                        // if port set to 0, check ssl.
                        if ("0".equals(strings[1])) {
                            // default.
                            if (cocadService.isIsSsl()) {
                                cocadService.setPort("7181");
                            } else {
                                cocadService.setPort("7180");
                            }
                        } else {
                            // if port is set, use it..
                            cocadService.setPort(strings[1]);
                        }
                        a.c(className, methodName, "port: " + strings[1]);
                    } else if ("ssl".equals(strings[0])) {
                        if (com.obvaren.gespage.impl.tools.g.a_4(strings[1])) {
                            try {
                                cocadService.setIsSsl(true);
                                cocadService.setHttp("https://");
                                // set up TrustManager
                                SSLContext sslContext = SSLContext.getInstance("SSL");

                                SSLManager sslManager = SSLManager.getInstance();
                                TrustManager certificateListener[] = { sslManager };
                                sslContext.init(null, certificateListener,
                                        null);
                                // set default SSL socket factory to the one
                                // created before
                                a.c(className, methodName, "settings default ssl socket factory");
                                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                                        .getSocketFactory());

                                // set host name verifier.
                                GespageHostnameVerifier hv = new GespageHostnameVerifier();
                                a.c(className, methodName, "settings default hostname verifier");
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
                        a.c(className, methodName, "ssl: " + strings[1]);
                    } else if ("mode".equals(strings[0])) {
                        if ("1".equals(strings[1])) {
                            config.c(1);
                        } else {
                            config.c(0);
                        }
                    }
                }
        	}
        }
    }

    private void quit() {
        a.c(className, "quit", "");
        try {
            destroyXlet(true);
            xletContext.notifyDestroyed();
        } catch (XletStateChangeException e) {

        }
    }

    private static Frame getRootFrame(XletContext context) throws XletStateChangeException {
        Component container = null;

        try {
            container = context.getContainer();
        } catch (UnavailableContainerException e) {
            throw new XletStateChangeException(e.toString());
        }

        while (!(container instanceof Frame)) {
            Component p = container.getParent();
            if (p == null)
                return null;
            container = p;
        }
        return (Frame) container;
    }

    private void clean() {
        final String methodName = "clean";
        a.c(className, methodName, "remove DataAccessCenter");
        com.obvaren.gespage.impl.data.a_2.a_4().a_12();
        a.c(className, methodName, "remove ErrorManager");
        e.a().b_3();
        a.c(className, methodName, "remove NavigationManager");
        h manager = h.a();
        manager.a(true);
        manager.c_4();
        a.c(className, methodName, "remove LoginManager");
        g.a().e();
        a.c(className, methodName, "remove TimerManager");
        TimerManager.getInstance().clean();
        com.obvaren.gespage.manager.b.a().c();
        a.c(className, methodName, "clean finished");
    }

    public synchronized void suspend(XletSubStateEnum subStateEnum) {
        final String methodName = "suspend"; 	
    	a.c();
    	a.c(className, methodName, "");
    	a.c();
    	
    	g l_manager = g.a();
    	if(l_manager.b()) {
    		l_manager.b_3();
    	}

        com.obvaren.gespage.impl.data.a_2.a_4().a_12();
        
        com.obvaren.gespage.manager.d tm = com.obvaren.gespage.manager.d.a();
        a.c(className, methodName, "");
        tm.a_5();
        h nm = h.a();
        nm.c_4();
        
        if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
            a.c(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_ENERGY");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
            a.c(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_LOW");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
            a.c(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_NIGHT");
        } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
            a.c(className, methodName, " Moving to Suspend mode : XletSubStateEnum.PWD_STANDBY");
        }
    }

    public synchronized void resumeActive(XletSubStateEnum subStateEnum) {
       final String methodName = "resumeActive";
       a.c();
       a.c(className, methodName, "");
       a.c();

       c dispInfoManager = c.a();
       dispInfoManager.a_5().b(true);
       
       TimerManager tm = TimerManager.getInstance();
       tm.clean();
       tm.setFrozen(true);

       if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
           a.c(className, methodName, "XletSubStateEnum.PWD_ENERGY");
           pauseXlet();
           xletContext.notifyPaused();
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
           a.c(className, methodName, "XletSubStateEnum.PWD_LOW");
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
           a.c(className, methodName, "XletSubStateEnum.PWD_NIGHT");
       } else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
           a.c(className, methodName, "XletSubStateEnum.PWD_STANDBY");
       }
       return;
    }

    public synchronized void resumePause(XletSubStateEnum subStateEnum) {
    	final String methodName = "resumePause";
    	a.c();
    	a.c(className, methodName, "");
    	a.c();
      
    	if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_ENERGY).getValue()) {
    		a.c(className, methodName, "XletSubStateEnum.PWD_ENERGY");
    		pauseXlet();
    		xletContext.notifyPaused();
    	} else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_LOW).getValue()) {
    		a.c(className, methodName, "XletSubStateEnum.PWD_LOW");
    	} else if (((IntEnum)subStateEnum).getValue() == ((IntEnum)XletSubStateEnum.PWD_NIGHT).getValue()) {
    		a.c(className, methodName, "XletSubStateEnum.PWD_NIGHT");
    	} else if (((IntEnum)subStateEnum).getValue()  == ((IntEnum)XletSubStateEnum.PWD_STANDBY).getValue()) {
    		a.c(className, methodName, "XletSubStateEnum.PWD_STANDBY");
    	}
    	
    	return; 
     }

    // Accessor for the private log prefix.
    static String getClassName(GespageXlet xlet) {
        return xlet.className;
    }

    // Cached KeyListener class for the reflective OperationPanel calls.
    static Class keyListenerClass;

    static Class loadClass(String name) {
       try {
                      return Class.forName(name);
       } catch (ClassNotFoundException e) {
                      throw new NoClassDefFoundError(e.getMessage());
       }
    }
}
