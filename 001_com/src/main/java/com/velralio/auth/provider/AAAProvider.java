package com.velralio.auth.provider;

import com.velralio.auth.Credential;
import com.velralio.auth.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** AAAProvider is an abstract class that serves as
 * the base class definition of user authentication providers.
 *
 */
public abstract class AAAProvider {

	/**
	 * An empty string means no session is open. openSession and AAAService both test for it.
	 */
	private String currentSessionId = "";
    private List<ProviderListener> providerListeners = new ArrayList<ProviderListener>();

	/**
	 * Returns the Provider name.<br/>
	 *  Provider name format: &lt;id&gt;.&lt;company&gt;.&lt;product&gt;.&lt;device&gt;.&lt;version&gt;<br/>
	 *  Format constraints: lowercase, no white space.<p/>
	 *  For example: 'names.ricoh.aaa_client.android.2.0.4'<br/>
	 * @return	Name String.
	 */
    abstract public String getName();

    /**
     * Returns the session ID associated with the current login session.
     * @return	Session ID String.
     */
    public String getSessionId() {
        return currentSessionId;
    }

    /**
     * Checks whether the given Session ID is valid.
     * @return <code>true</code> if the given Session ID is equal to the current session's Session ID, <code>false</code> otherwise.
     */
    public boolean isValidSessionId(String sessionId) {
        // A null id never matches.
        return (sessionId != null) && sessionId.equals(currentSessionId);
    }

    /**
     * Starts the Provider.
     * @return True if the start was successful, false otherwise
     */
    abstract public boolean start();

    /**
     * Stops the Provider.
     */
    abstract public void stop();

    /**
     * Returns an AAA User object.
     * @return	A valid User object including user information, or an empty User object on failure.
     */
    abstract public User getUser();

    /**
     * Returns a Credential object.
     * @return	A Credential object including the credential data and authentication flag, or an empty Credential object on failure.
     */
    abstract public Credential getCredential();

    /**
     * Signs the given data with the key associated with the user's alias.
     * @param dataToSign	The data to sign.
     * @return	The signed data or an empty byte array on failure.
     */
    abstract public byte[] sign(byte[] dataToSign);

    /**
     * Returns a certificate associated with the logged-in user's alias.
     * @return	The certificate or an empty byte array on failure.
     */
    abstract public byte[] getCert();

    /**
     * Subscribes a listener implementing the ProviderListener interface to
     * the list of provider listeners.
     * @param providerListener Instance implementing the ProviderListener interface
     */
    public void addProviderListener(ProviderListener providerListener) {
    	// The list is locked on itself, so adding or removing cannot overlap the iteration in
    	// openSession or closeSession.
    	synchronized(providerListeners) {
            this.providerListeners.add(providerListener);
    	}
    }

    /**
     * Removes a listener from the list of provider listeners.
     * @param providerListener Instance that was added to the list
     */
    public void removeProviderListener(ProviderListener providerListener) {
    	synchronized(providerListeners) {
    		if (providerListener != null) {
                this.providerListeners.remove(providerListener);
    		}
    	}
    }

    /** Builds a session ID of 32 random decimal digits */
    protected String createSessionId() {
        // SecureRandom makes the ids unpredictable. Thirty-two digits from 0 to 9 give 10^32
        // possible ids.
        SecureRandom random = new SecureRandom();
        StringBuffer id = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }

    protected String openSession() {
        synchronized(providerListeners) {
            // An open session is closed first, so listeners get closeSession before openSession
            // with the new id.
            if (!"".equals(currentSessionId)) {
                this.closeSession();
            }
            // A new id is made on every call, even when a session was already open.
            currentSessionId = this.createSessionId();

            Iterator<ProviderListener> iterator = providerListeners.iterator();
            while (iterator.hasNext()) {
                ProviderListener listener = iterator.next();
                // Listeners are notified in registration order while the list lock is held.
                listener.openSession(currentSessionId);
            }
        }
        return currentSessionId;
    }

    protected void closeSession() {
        // Cleared before listeners run, so getSessionId already returns the empty string inside
        // their closeSession.
        currentSessionId = "";
        synchronized(providerListeners) {
            Iterator<ProviderListener> iterator = providerListeners.iterator();
            while (iterator.hasNext()) {
                ProviderListener listener = iterator.next();
                listener.closeSession();
            }
        }
    }

    /**
     * Retrieves a description of this Provider
     * @return An empty string
     */
    @Override
    public String toString() {
        return "";
    }
}
