/*
 * Runs as an Android service that keeps a registry of authentication providers by name, with at
 * most one active, and a map of client listeners keyed by their ids. Binding with the clientAPI
 * action returns a stub through which remote clients register listeners and get the user,
 * credential, signature and certificate of the active provider. Binding with providerAPI returns a
 * LocalBinder that hands out this object for managing providers. The service subscribes itself to
 * the active provider, so the provider's session opens and closes reach every registered listener
 * as login and logout calls.
 */
package com.velralio.auth.provider;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.velralio.auth.AAAServiceClientApi;
import com.velralio.auth.Credential;
import com.velralio.auth.ServiceListener;
import com.velralio.auth.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AAAService extends Service implements ProviderListener {

    private static final String TAG = AAAService.class.getSimpleName();

    /**
     * Keyed by the value each listener reports from getId; a second listener reporting the same id
     * replaces the first.
     */
    private @SuppressLint("UseSparseArrays") Map<Integer, ServiceListener> serviceListenerMap = new HashMap<Integer, ServiceListener>();

    /* Used for local binding */
    private final IBinder localBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        AAAService getServie() {
            return AAAService.this;
        }
    }

    /* Used for client binding */
    private AAAServiceClientApi.Stub clientApiEndpoint = new AAAServiceClientApi.Stub() {

        @Override
        public void addListener(ServiceListener listener) throws RemoteException {
            synchronized(serviceListenerMap) {
                // getId is itself a call into the client; if it throws RemoteException, nothing is
                // stored and the exception reaches the caller.
                serviceListenerMap.put(listener.getId(), listener);
            }

            /** Force client into sync with the opened session */
            if (activeProvider != null && !"".equals(activeProvider.getSessionId())) {
                // AAAProvider.openSession closes an open session first and generates a new id, so
                // every listener, not only the new one, receives logout and then login with the
                // fresh id.
                activeProvider.openSession();
            }

            Log.d(TAG, "Added listener: " + listener.getId() + ". Count: " + serviceListenerMap.size());
        }

        @Override
        public void removeListener(int id) throws RemoteException {
            synchronized(serviceListenerMap) {
                serviceListenerMap.remove(id);
            }

            Log.d(TAG, "Removed listener: " + id + ". Count: " + serviceListenerMap.size());
        }

        @Override
        public User getUser() throws RemoteException {
            User user = new User();
            // Holding providerMap stops selectProvider and removeProvider from swapping or
            // clearing activeProvider mid-call; with no active provider, the empty User built
            // above is returned.
            synchronized (providerMap) {
                if (activeProvider != null) {
                    user = activeProvider.getUser();
                }
            }
            return user;
        }

        @Override
        public Credential getUserCredential() throws RemoteException {
            Credential credential = new Credential();
            synchronized (providerMap) {
                if (activeProvider != null) {
                    credential = activeProvider.getCredential();
                }
            }
            return credential;
        }

        @Override
        public byte[] sign(byte[] dataToSign) throws RemoteException {
            // The result is an empty array for null or empty input and when no provider is active;
            // the provider is never asked to sign nothing.
            byte[] sig = new byte[0];
            synchronized (providerMap) {
                if (dataToSign != null && dataToSign.length > 0) {
                    if (activeProvider != null) {
                        sig = activeProvider.sign(dataToSign);
                    }
                }
            }
            return sig;
        }

        @Override
        public byte[] getCertificate(String alias) throws RemoteException {
            byte[] cert = new byte[0];
            synchronized (providerMap) {
                if (activeProvider != null) {
                    // The alias argument is not passed on; the active provider's getCert decides
                    // which certificate comes back.
                    cert = activeProvider.getCert();
                }
            }
            return cert;
        }
    };

    /**
     * Null until a selectProvider call succeeds, and reset to null when the active provider is
     * removed.
     */
    private AAAProvider activeProvider = null;
    /**
     * Keyed by each provider's getName, so registering a second provider with the same name
     * replaces the first.
     */
    private @SuppressLint("UseSparseArrays") Map<String, AAAProvider> providerMap = new HashMap<String, AAAProvider>();

    /**
     * Returns an array of strings listing the registered provider names.<br/>
     * The format is as follows:<br/>
     * <code>&lt;id&gt;.&lt;company&gt;.&lt;device&gt;.&lt;version&gt;</code><br/>
     * Format constraints: single word, no white space.<code><br/><br/>
     *  For example:<br/>
     *  <br/>'names.ricoh.aaa_client.android.2.0.0'<br/></code><br/>
     *  @return An array of provider name strings
     */
    public String[] getProviderNames() {
        synchronized(providerMap) {
            return providerMap.keySet().toArray(new String[providerMap.size()]);
        }
    }

    /**
      * Gets the authentication provider instance with the given name.
      * @param providerName	The name to search for.
      * @return The provider instance with the given name or
      * null if no such provider.
      */
    public AAAProvider getProvider(String providerName) {
        synchronized (providerMap) {
            return providerMap.get(providerName);
        }
    }

    /**
      * Selects the user authentication provider with the given name.
      * @param providerName	The provider's name.
      */
    public boolean selectProvider(String providerName) {
        synchronized (providerMap) {
            AAAProvider providerTmp = this.getProvider(providerName);
            boolean isStartOk = false;
            if (providerTmp != null) {
                // The current provider is taken down first: closing its session sends logout to
                // clients, then it is stopped and this service unsubscribes from it.
                if (activeProvider != null) {
                    activeProvider.closeSession();
                    activeProvider.stop();
                    activeProvider.removeProviderListener(this);
                }
                // If the new provider fails to start, the old one is restarted and stays active;
                // for example, with A active, selecting B whose start returns false calls A.start,
                // keeps A and returns false.
                if ((isStartOk = providerTmp.start())) {
                    activeProvider = providerTmp;
                } else if (activeProvider != null){
                    activeProvider.start();
                }

                // Resubscribes to whichever provider ended up active, since the unsubscribe above
                // applied to the previous one.
                if (activeProvider != null) {
                    activeProvider.addProviderListener(this);
                }
            }
            return isStartOk;
        }
    }

    /**
     * Retrieves the instance of the Provider currently being used
     * @return The instance of the Provider currently being used
     */
    public AAAProvider getActiveProvider() {
        return activeProvider;
    }

    /**
     * Registers a new authentication provider
     * @param provider	The provider to register.
     */
    public void addProvider(AAAProvider provider) {
        synchronized(providerMap) {
            if (provider != null) {
                // A null provider is ignored; replacing an entry by name does not change
                // activeProvider, which keeps the instance it already holds.
                providerMap.put(provider.getName(), provider);
            }
        }
        Log.d(TAG, "addProvider() total: " + providerMap.size());
    }

    /**
     * Removes the provider with the given name from the provider list.
     * @param providerName	The name of the provider to remove.
     */
    public void removeProvider(String providerName) {
        synchronized(providerMap) {
            if (providerName != null) {
                // Removing the active provider closes its session so clients get logout, then
                // stops it and unsubscribes before the entry goes.
                if (activeProvider != null && activeProvider.getName().equals(providerName)) {
                    activeProvider.closeSession();
                    activeProvider.stop();
                    activeProvider.removeProviderListener(this);
                    activeProvider = null;
                }
                providerMap.remove(providerName);
            }
        }
    }

    /**
      * Removes all previously set providers.
      */
    public void removeAllProviders() {
        synchronized(providerMap) {
            if (activeProvider != null) {
                // Goes through removeProvider, which re-enters the same lock, so the active
                // provider is shut down with its logout notices before the map is emptied.
                this.removeProvider(activeProvider.getName());
            }
            providerMap.clear();
        }
    }

    /* Service implementation */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder result = null;
        // The intent's action picks the binder; any other action gives null, so that binding
        // receives no interface.
        if ("clientAPI".equals(intent.getAction())) {
            result = clientApiEndpoint;
        }
        if ("providerAPI".equals(intent.getAction())) {
            result = this.localBinder;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand() called.");
        // START_STICKY lets the system recreate the service after it is killed; a recreated
        // instance starts with empty provider and listener maps.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroying");
        // Providers are removed before the listeners are cleared so the active provider's logout
        // still reaches clients.
        this.removeAllProviders();
        serviceListenerMap.clear();
    }

    @Override
    public void openSession(String sessionId) {
        Iterator<Entry<Integer, ServiceListener>> iterator;
        // Failed ids are collected and removed after the loop, because removing map entries while
        // iterating the entry set would make the iterator throw ConcurrentModificationException.
        List<Integer> removeList = new ArrayList<Integer>();
        synchronized(serviceListenerMap) {
            iterator = serviceListenerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, ServiceListener> entry = iterator.next();
                try {
                    // Each login is a blocking binder call made while the listener lock is held.
                    entry.getValue().login(sessionId);
                } catch (RemoteException e) {
                    // A RemoteException, such as from a client process that has died, marks the
                    // listener for removal.
                    Log.w(TAG, "Failed to send login() notification to ServiceListener id: " + entry.getKey(), e);
                    removeList.add(entry.getKey());
                }
            }

            for (Integer id : removeList) {
                serviceListenerMap.remove(id);
            }
        }
    }

    @Override
    public void closeSession() {
        synchronized(serviceListenerMap) {
            Iterator<Entry<Integer, ServiceListener>> iterator;
            List<Integer> removeList = new ArrayList<Integer>();
            // Same monitor as the outer block; Java locks are reentrant, so this acquires nothing
            // more.
            synchronized(serviceListenerMap) {
                iterator = serviceListenerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, ServiceListener> entry = iterator.next();
                    try {
                        entry.getValue().logout();
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to send logout() notification to ServiceListener id: " + entry.getKey(), e);
                        removeList.add(entry.getKey());
                    }
                }

                for (Integer id : removeList) {
                    serviceListenerMap.remove(id);
                }
            }
        }
    }
}
