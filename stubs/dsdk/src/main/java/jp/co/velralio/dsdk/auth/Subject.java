package jp.co.velralio.dsdk.auth;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the printer SDK's Subject: the user logged in on the device, with its principals
 * and the credentials that carry its permissions.
 */
public class Subject {

    private final Set principals = new LinkedHashSet();
    private final Set publicCredentials = new LinkedHashSet();

    public Set getPrincipals() {
        return principals;
    }

    public Set getPublicCredentials() {
        return publicCredentials;
    }

    public String toString() {
        return "principals " + principals + " credentials " + publicCredentials;
    }
}
