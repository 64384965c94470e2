package com.obvaren.gespage.impl.auth.aaa.provider;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.GpUser;
import com.velralio.auth.Credential;
import com.velralio.auth.User;
import com.velralio.auth.provider.AAAProvider;

/**
 * AAA provider holding the User and Credential shared through SSO. getUser and getCredential
 * return null until createSSO or clean has run.
 */
public class GespageProvider extends AAAProvider {

    /**
     * Class name
     */
    private String className = this.getClass().getSimpleName();

    /**
     * User informations
     */
    private User user;

    /**
     * Credential informations
     */
    private Credential credential;

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#getName()
     */
    @Override
    public String getName() {
        // The simple class name, "GespageProvider". AAAInitializer adds, selects and removes the
        // provider by this name, so a subclass would register under its own name.
        return className;
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#start()
     */
    @Override
    public boolean start() {
        Logs.info(className, "start", "onStart");
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#stop()
     */
    @Override
    public void stop() {
        Logs.info(className, "stop", "onStop");
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#getUser()
     */
    @Override
    public User getUser() {
        return this.user;
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#getCredential()
     */
    @Override
    public Credential getCredential() {
        return this.credential;
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#getCert()
     */
    @Override
    public byte[] getCert() {
        // Returns an empty array, never null.
        return new byte[0];
    }

    /**
     * {@inheritDoc}
     *
     * @see AAAProvider#sign(byte[])
     */
    @Override
    public byte[] sign(byte[] bytes) {
        // Ignores its input and always returns an empty array.
        return new byte[0];
    }

    /**
     * Create all token and empty user
     */
    public void clean() {
        // Empty objects rather than null, so the getters never return null after this.
        this.user = new User();
        this.credential = new Credential();
    }

    /**
     * Create the User and the Credential to share through SSO
     *
     * @param gpUser the gespage user
     */
    public void createSSO(GpUser gpUser) {
        // Both builders read gpUser.getReqId(), so the request id must be set first.
        // LogicEventHandler sets it on each authentication request.
        this.createCredential(gpUser);
        this.createUser(gpUser);
    }

    /**
     * Close the SSO session
     */
    public void closeSSOSession() {
        this.closeSession();
    }

    /**
     * Open the SSO session
     */
    public void openSSOSession() {
        this.openSession();
    }

    /**
     * Create the Credential to be shared through SSO
     *
     * @param gpUser the gespage user
     */
    private void createCredential(GpUser gpUser) {
        // A new Credential on each call, so no entries from a previous user remain.
        this.credential = new Credential();

        this.credential.put("Status", "ACTIVE");

        this.credential.put("SessionId", "sessionid");

        // The request id is used as the user id of the credential
        this.credential.put("UserId", gpUser.getReqId());
        Logs.info(className, "createCredential", "user " + gpUser + " is mapped to Credential.USER_ID " + gpUser.getReqId());

        // Always the password, even in keypad_p mode, where the login response carries the PIN
        // instead.
        this.credential.put("Password", gpUser.getPassword());
        this.credential.put("DelegationStr", "deleg string");
        this.credential.put("KDC", "kdc.ricohsv.com");
        this.credential.put("Realm", "RICOHSV.LOCAL");
        this.credential.put("Domain", "RICOHSV.DOMAIN");
        this.credential.put("Host", "RICOHSV.DOMAIN.HOST");
    }

    /**
     * Create the user info to be shared through SSO
     *
     * @param gpUser the gespage user
     */
    private void createUser(GpUser gpUser) {
        // A new User on each call, so no entries from a previous user remain.
        this.user = new User();

        this.user.put("Status", "LOGGED IN");

        // The request id is used as the user identifier
        this.user.put("UserId", gpUser.getReqId());
        Logs.info(className, "createUser", "user " + gpUser + " is mapped to User.IDENTIFIER " + gpUser.getReqId());

        this.user.put("Authenticator", "Gespage SSO Authenticator");
        this.user.put("Provider", "Gespage SSO Authenticator Provider");
        this.user.put("AuthType", "Gespage SSO type");
        this.user.put("DisplayName", gpUser.getDisplayName());
        this.user.put("Email", gpUser.getEmail());
    }

    @Override
    public String toString() {
        return this.className + "[user=" + this.user + ", " + "credential=" + this.credential + "]";
    }
}
