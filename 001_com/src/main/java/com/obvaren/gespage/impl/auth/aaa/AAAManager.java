package com.obvaren.gespage.impl.auth.aaa;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.GpUser;

/**
 * Process-wide singleton around one AAAInitializer. setContext must be called before startService,
 * because register() uses that context.
 */
public class AAAManager {

    /**
     * initializer for AAA services
     */
    private AAAInitializer aaaInitializer;

    /**
     * Logs class name variable
     */
    private String className = this.getClass().getSimpleName();

    /**
     * Context
     */
    private Context context;

    /**
     * Private constructor
     */
    private AAAManager() {
        aaaInitializer = new AAAInitializer();
    }

    public static AAAManager getInstance() {
        // Holder idiom: the instance is created on the first getInstance call, and JVM class
        // initialisation makes that thread-safe.
        return AAAManagerHolder.instance;
    }

    /**
     * Get context
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * set context
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Public opener of AAA session
     *
     * @param gpUser the gespage user
     */
    public void openAAASession(GpUser gpUser) {
        // A replacement initializer has no registration and reports started as false.
        if (aaaInitializer == null) {
            Logs.error(className, "openAAASession", "aaaInitializer is null!");
            aaaInitializer = new AAAInitializer();
        }
        aaaInitializer.openAAASession(gpUser);
    }

    /**
     * Public closer of AAA session
     */
    public void closeAAASession() {
        if (aaaInitializer == null) {
            Logs.error(className, "closeAAASession", "aaaInitializer is null!");
            aaaInitializer = new AAAInitializer();
        }
        aaaInitializer.closeAAASession();
    }

    /**
     * Start the service and register the informations
     */
    public void startService() {
        // register initializer if not started yet
        if (!aaaInitializer.isStarted()) {
            // register initializer
            Logs.info(className, "startService", "register initializer");
            // isStarted becomes true only in the serviceAvailable callback, so this branch runs on
            // every call until then.
            aaaInitializer.register(context);
        } else {
            Logs.warning(className, "startService", "Service cannot be started because it is already started");
        }
    }

    /**
     * Stop the service and unregister the informations
     */
    public void stopService() {
        if (aaaInitializer.isStarted()) {
            // Runs only after serviceAvailable has set started; otherwise nothing is torn down.
            aaaInitializer.stopService();
        } else {
            Logs.warning(className, "stopService", "Service cannot be stopped because it is already stopped");
        }
    }

    /**
     * Private holder for AAAManager instance
     */
    private static class AAAManagerHolder {

        /**
         * Instance
         */
        private static final AAAManager instance = new AAAManager();

    }
}
