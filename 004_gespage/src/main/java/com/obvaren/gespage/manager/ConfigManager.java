package com.obvaren.gespage.manager;

import org.osgi.framework.BundleContext;

/**
 *
 * This class manages the configuration of the Xlet.
 */
public class ConfigManager {

    /**
     * Created lazily with no locking. All fields stay null until their setters run, and other
     * managers read them at construction or init.
     */
    private static ConfigManager instance;

    /**
     * ID of the Xlet to communicate with.
     */
    private String xletID;

    /**
     * The servlet version.
     */
    private String servletVersion;

    /**
     * The context of the bundle.
     */
    private BundleContext bundleContext;

    /**
     * It gets the instance of this class.
     *
     * @return an instance of ConfigManager.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * It gets the XletID.
     * @return the Xlet ID.
     */
    public String getXletID() {
        return xletID;
    }

    /**
     * It sets XletID.
     * @param aXletID is the Xlet ID.
     */
    public void setXletID(String aXletID) {
        xletID = aXletID;
    }

    /**
     * It gets the servlet version.
     * @return the servlet version.
     */
    public String getServletVersion() {
        return servletVersion;
    }

    /**
     * It sets the servlet version.
     * @param aServletVersion is the servlet version.
     */
    public void setServletVersion(String aServletVersion) {
        servletVersion = aServletVersion;
    }

    /**
     * It gets the current bundle context.
     *
     * @return The current bundle context.
     */
    public BundleContext getBundleContext() {
        return bundleContext;
    }

    /**
     * It sets the current bundle context.
     *
     * @param aBundleContext The current bundle context.
     */
    public void setBundleContext(BundleContext aBundleContext) {
        bundleContext = aBundleContext;
    }
}
