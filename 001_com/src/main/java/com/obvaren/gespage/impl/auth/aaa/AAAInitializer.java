package com.obvaren.gespage.impl.auth.aaa;

import android.content.Context;
import android.os.RemoteException;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.aaa.provider.GespageProvider;
import com.obvaren.gespage.impl.data.GpUser;
import com.velralio.auth.provider.AAAServiceManager;
import com.velralio.auth.provider.ProviderServiceListener;

import java.io.IOException;

/**
 * Binds GespageProvider to the AAA service. register() only creates the manager and attaches a
 * listener. The provider is added and selected later, when the service reports itself available,
 * and that is also when started turns true.
 */
public class AAAInitializer {

    /**
     * Logs class name variable
     */
    private String className = this.getClass().getSimpleName();

    /**
     * AAA service manager
     */
    private AAAServiceManager serviceManager;

    /**
     * Provider implementation
     */
    private final GespageProvider gespageProvider = new GespageProvider();

    /**
     * AAA Service listener
     */
    private GespageProviderServiceListener gespageProviderServiceListener;

    /**
     * Context
     */
    private Context context;

    /**
     * Boolean that indicates if the AAA manager is already registered
     */
    private boolean started;

    /**
     * AAA services status
     *
     * @return true if AAA is started, false if not
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Set the AAA services status
     *
     * @param started True is services are started, false if not
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Open AAASession
     *
     * @param gpUser
     */
    public void openAAASession(GpUser gpUser) {
        // The user reaches the provider only through createSSO, so it must come before
        // openSSOSession, which takes no user.
        this.gespageProvider.createSSO(gpUser);
        this.gespageProvider.openSSOSession();
    }

    /**
     * Close AAASession
     */
    public void closeAAASession() {
        this.gespageProvider.closeSSOSession();
    }

    /**
     * Register the AAAService
     *
     * @param context
     */
    public void register(Context context) {
        this.context = context;

        try {
            Logs.info(className, "register", "creating service manager");
            serviceManager = new AAAServiceManager(this.context);
        } catch (Exception e) {
            Logs.warning(className, "register", "Failed to get AAAServiceManager: " + e.getMessage());
            // On failure no listener is attached, so serviceAvailable is never called and started
            // stays false.
            return;
        }

        // Initialize the service listener
        gespageProviderServiceListener = new GespageProviderServiceListener();

        // Register the gespage AAA service listener
        serviceManager.add(gespageProviderServiceListener);
    }

    /**
     * Stop the AAA service
     */
    public void stopService() {

        Logs.debug(className, "stopService", "stoping AAA service");
        // Relies on a successful register(). Afterwards serviceManager is null, so another
        // register() is needed before this can run again.
        serviceManager.stopService();

        // Remove the provider
        try {
            serviceManager.removeProvider(gespageProvider.getName());
        } catch (RemoteException e) {
            Logs.error(className, "stopService", "Failed to remove provider: " + gespageProvider.getName() + ": " + e.getMessage());
        } catch (IOException e) {
            Logs.error(className, "stopService", "IOException: " + e.getMessage());
        }

        serviceManager.remove(gespageProviderServiceListener);
        serviceManager = null;
        started = false;
    }

    /**
     * Gespage provider service listener implementation
     */
    private class GespageProviderServiceListener implements ProviderServiceListener {

        /**
         * Logs class name variable
         */
        private String CLASS = GespageProviderServiceListener.class.getSimpleName();

        /**
         * Manage the service if it's available
         */
        @Override
        public void serviceAvailable() {

            Logs.debug(CLASS, "serviceAvailable", "serviceAvailable called");

            // Add the provider
            try {
                serviceManager.addProvider(gespageProvider);
            } catch (RemoteException e) {
                Logs.error(CLASS, "serviceAvailable", "Failed to add provider: " + e.getMessage());
            } catch (IOException e) {
                Logs.error(CLASS, "serviceAvailable", "IOException: " + e.getMessage());
            }

            // Select gespage provider as the AAA provider
            try {
                // Runs even if addProvider failed. Each call catches its own exceptions, so one
                // failing never skips the other.
                serviceManager.selectProvider(gespageProvider.getName());
            } catch (RemoteException e) {
                Logs.error(CLASS, "serviceAvailable", "Failed to select provider: " + gespageProvider.getName() + ": " + e.getMessage());
            } catch (IOException e) {
                Logs.error(CLASS, "serviceAvailable", "IOException: " + e.getMessage());
            }

            // Set even when addProvider or selectProvider threw, since both failures are only
            // logged. True means the service answered, not that the provider is selected.
            started = true;
        }

        /**
         * Manage if the service is unavailable
         */
        @Override
        public void serviceUnavailable() {
            Logs.info(CLASS, "serviceUnavailable", "serviceUnavailable called");
        }

    }
}
