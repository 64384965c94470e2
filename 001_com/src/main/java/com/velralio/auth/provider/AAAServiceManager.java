package com.velralio.auth.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Connect to and interact with AAAService instances running on the system
 */
public class AAAServiceManager {

    private static final String TAG = AAAServiceManager.class.getSimpleName();

    /**
     * The service class name, which is resolved inside this app's own package.
     */
    private static final String AAA_SERVICE_PATH = "com.velralio.auth.provider.AAAService";
    private static final String INTENT_ACTION_PACKAGE_NAME = "com.velralio.intent.action.AAA_APPLICATION_PACKAGE_NAME";

    private Context context = null;
    private Intent aaaServiceManagerIntent = null;
    private AAAService aaaService = null;
    private List<ProviderServiceListener> providerServiceListeners = new ArrayList<ProviderServiceListener>();

    /**
     * aaaService stays null until the bind completes. Calls made right after construction
     * therefore find no service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Service connection established");
            // The cast works only because the service returns its LocalBinder for the
            // "providerAPI" action and runs in this process.
            aaaService = ((AAAService.LocalBinder) service).getServie();
            notifyProviderServiceListeners(true);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Service connection closed");
            // From here on, methods that call checkConnection throw IOException.
            aaaService = null;
            notifyProviderServiceListeners(false);
        }
    };

    public AAAServiceManager(Context ctx) throws Exception {
        this.context = ctx;

        String packageName = ctx.getPackageName();

        Intent pkgIntent = new Intent(INTENT_ACTION_PACKAGE_NAME);
        pkgIntent.putExtra("applicationPackageName", packageName);
        // A sticky broadcast keeps the package name available to receivers registered later. It
        // needs the BROADCAST_STICKY permission.
        ctx.sendStickyBroadcast(pkgIntent);

        // The "providerAPI" action makes onBind return the LocalBinder.
        aaaServiceManagerIntent = new Intent("providerAPI");
        aaaServiceManagerIntent.setClassName(packageName, AAA_SERVICE_PATH);

        // Starting the service before binding keeps it running after unbind, until stopService.
        ctx.startService(aaaServiceManagerIntent);
        ctx.bindService(aaaServiceManagerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns an array of strings listing the authentication provider names<br/>
     * The format is as follows:<br/>
     * <code>&lt;id&gt;.&lt;company&gt;.&lt;device&gt;.&lt;version&gt;</code><br/>
     * Format constraints: single word, no white space.<code><br/><br/>
     *  For example:<br/>
     *  <br/>'nameprovider.ricoh.aaa_client.android.2.0.0'<br/></code><br/>
     *  @return An array of provider name strings
     * @throws RemoteException
     */
    public String[] getProviderNames() throws RemoteException {
        if (aaaService == null) {
            // Returns null, not an exception, when the service is not bound yet.
            return null;
        }
        return aaaService.getProviderNames();
    }

    /**
     * Gets the authentication provider instance with the given name.
     * @param providerName	The name to search for.
     * @return The provider instance with the given name or
     * null if no such provider.
     */
    public AAAProvider getProvider(String providerName) {
        if (aaaService == null) {
            return null;
        }
        return aaaService.getProvider(providerName);
    }

    /**
     * Selects the user authentication provider.
     * @param providerName	The provider name.
     * @throws IOException
     * @throws RemoteException
     */
    public boolean selectProvider(String providerName) throws RemoteException, IOException {
        // Throws IOException when the service is not bound.
        checkConnection();
        return aaaService.selectProvider(providerName);
    }

    /**
     * Returns the name of the currently selected provider.
     * @return	The name of the currently selected provider.
     * @throws IOException
     * @throws RemoteException
     */
    public String getActiveProviderName() throws RemoteException, IOException {
        checkConnection();
        AAAProvider activeProvider = aaaService.getActiveProvider();
        if (activeProvider != null) {
            return activeProvider.getName();
        } else {
            return null;
        }
    }

    /**
     * Registers an authentication provider.
     * @param provider	The provider to register.
     * @throws IOException
     * @throws RemoteException
     */
    public void addProvider(AAAProvider provider) throws RemoteException, IOException {
        checkConnection();
        aaaService.addProvider(provider);
    }

    /**
     * Removes the provider with the given name from the provider list.
     * @param providerName	The name of the provider to remove.
     * @throws IOException
     * @throws RemoteException
     */
    public void removeProvider(String providerName) throws RemoteException, IOException {
        checkConnection();
        aaaService.removeProvider(providerName);
    }

    /**
     * Removes all previously set providers.
     * @throws IOException
     * @throws RemoteException
     */
    public void removeAllProviders() throws RemoteException, IOException {
        checkConnection();
        aaaService.removeAllProviders();
    }

    /**
     * Stops the service.
     */
    public void stopService() {
        Log.i(TAG, "stopService() called.");
        // A service that was both started and bound stops only when both are undone.
        context.unbindService(serviceConnection);
        context.stopService(aaaServiceManagerIntent);
        // After this the manager cannot be used again, because context is null.
        this.serviceConnection = null;
        this.providerServiceListeners.clear();
        this.aaaService = null;
        this.aaaServiceManagerIntent = null;
        this.context = null;
    }

    /**
     * Adds listener for remote service Availability
     */
    public void add(ProviderServiceListener listener) {
        synchronized (providerServiceListeners) {
            providerServiceListeners.add(listener);
        }
    }

    /**
     * Removes the Listener from the internal list
     * @param listener Instance to remove, case of a match
     */
    public void remove(ProviderServiceListener listener) {
        synchronized (providerServiceListeners) {
            providerServiceListeners.remove(listener);
        }
    }

    /**
     * Notify all ProviderServiceListeners of remote service availability changes
     * @param isServiceAvailable
     */
    private void notifyProviderServiceListeners(boolean isServiceAvailable) {
        synchronized (providerServiceListeners) {
            // Listeners are called in the order they were added, while the list lock is held.
            Iterator<ProviderServiceListener> iterator = providerServiceListeners.iterator();
            while (iterator.hasNext()) {
                ProviderServiceListener listener = iterator.next();
                if (isServiceAvailable) {
                    listener.serviceAvailable();
                } else {
                    listener.serviceUnavailable();
                }
            }
        }
    }

    /**
     * Verify connection to remote service and throw exception if unavailable
     * @throws IOException
     */
    private void checkConnection() throws IOException {
        if (aaaService == null) {
            throw new IOException("AAA Service unavailable.");
        }
    }
}
