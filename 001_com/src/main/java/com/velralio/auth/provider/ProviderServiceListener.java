package com.velralio.auth.provider;

/**
 * Implemented by Provider applications to receive notices when a remote AAA service becomes available/unavailable
 */
public interface ProviderServiceListener {

    /**
     * Notifies client of available AAA service
     */
    public void serviceAvailable();

    /**
     * Notifies client of unavailable AAA service
     */
    public void serviceUnavailable();
}
