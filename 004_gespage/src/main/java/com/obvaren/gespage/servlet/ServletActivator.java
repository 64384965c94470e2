/*
 * Starts the bundle by reading its launch arguments and preparing the shared managers. start pulls
 * the string array stored under "arguments" from ServerContext, and parseConfig copies any version
 * and xletID entries into the ConfigManager singleton. Only then does initSystem hand the bundle
 * context to ConfigManager, initialize CommunicationManager and obtain UsbDeviceManager.
 */
package com.obvaren.gespage.servlet;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.CommunicationManager;
import com.obvaren.gespage.manager.ConfigManager;
import com.obvaren.gespage.manager.UsbDeviceManager;

import java.util.StringTokenizer;

import jp.co.velralio.dsdk.service.util.ServerContext;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ServletActivator implements BundleActivator {
    /**
     * Simple class name in brackets, used as the log tag; for this class it yields
     * "[ServletActivator]".
     */
    private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
    private ThreadServer ts = null;

    public ServletActivator() {
    }

    /**
     * Synchronized so a start cannot interleave with stop; configuration values are stored before
     * any manager is initialized.
     */
    public synchronized void start(BundleContext bc) throws Exception {
        Logs.info(this.className, "start", "start");
        this.parseConfig((String[]) ServerContext.getProperty(bc, "arguments"));
        this.initSystem(bc);
        Logs.info(this.className, "start", "end of start");
    }

    public synchronized void stop(BundleContext bc) throws Exception {
    }

    /**
     * A null array leaves ConfigManager untouched and entries with any other key are ignored. A
     * repeated key overwrites the earlier value, because the setter runs for each match.
     */
    private void parseConfig(String[] args) {
        String functionName = "parseConfig";
        ConfigManager cm = ConfigManager.getInstance();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // StringTokenizer drops empty tokens, so "version::x" gives ["version", "x"], and
                // parts past the second are ignored, so "xletID:a:b" stores "a".
                String[] array = this.split(args[i], ":");

                if (array != null) {
                    if ("version".equals(array[0])) {
                        cm.setServletVersion(array[1]);
                        Logs.info(this.className, functionName, "version firmware: " + array[1]);
                    } else if ("xletID".equals(array[0])) {
                        cm.setXletID(array[1]);
                        Logs.info(this.className, functionName, "xlet id: " + array[1]);
                    }
                }
            } 
        }
    }


    private void initSystem(BundleContext bc) {
        Logs.info(this.className, "initSystem", "initSystem !");

        ConfigManager configManager = ConfigManager.getInstance();

        configManager.setBundleContext(bc);

        Logs.info(this.className, "initSystem", "configManager done !");

        CommunicationManager commManager = CommunicationManager.getInstance();

        commManager.init();

        Logs.info(this.className, "initSystem", "CommunicationManager done !");

        // The returned instance is not kept; the call is made only for its effect.
        UsbDeviceManager.getInstance();

        Logs.info(this.className, "initSystem", "UsbDeviceManager done !");

    }

    /**
     * Returns the non-empty tokens of text in order; a null delimiter yields null.
     */
    private String[] split(String text, String delimiter) {
        String[] array;
        int i = 0;
        array = null;

        StringTokenizer st = new StringTokenizer(text, delimiter);

        if (delimiter != null) {

            array = new String[st.countTokens()];

            while (st.hasMoreTokens()) {
                array[i] = st.nextToken();

                i++;
            }
        }

        return array;
    }
}
