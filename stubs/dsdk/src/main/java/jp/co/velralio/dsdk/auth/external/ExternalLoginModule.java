package jp.co.velralio.dsdk.auth.external;

import java.util.Map;

import jp.co.velralio.dsdk.auth.Subject;

/**
 * Stand-in for the printer SDK's ExternalLoginModule: an application's login module, which the
 * device calls to log a user in and out (see ExternalLoginSystem).
 */
public interface ExternalLoginModule {

    void initialize(Subject subject, ExternalCallbackHandler callbackHandler, Map sharedState, Map options);

    boolean login();

    boolean commit();

    boolean abort();

    boolean logout();
}
