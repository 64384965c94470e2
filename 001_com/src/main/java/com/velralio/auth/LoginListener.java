package com.velralio.auth;

/**
 * Told by the Authenticator when the provider logs a user in or out.
 */
public interface LoginListener {

    /**
     * This is called with the id of the user the provider logged in.
     */
    void login(String userId);

    void logout();
}
