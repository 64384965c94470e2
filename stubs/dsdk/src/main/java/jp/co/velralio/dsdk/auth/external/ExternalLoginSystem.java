package jp.co.velralio.dsdk.auth.external;

import java.util.HashMap;

import jp.co.velralio.dsdk.auth.Subject;

/**
 * Stand-in for the device's external authentication: an application registers its login module
 * and enables external authentication; login() has the device log a user in through the module
 * (initialize, login, then commit or abort), logout() logs the user out through it. The subject
 * of the user logged in, with its permissions, is printed and kept for the host.
 */
public class ExternalLoginSystem {

    private static ExternalLoginModule module;
    private static ExternalCallbackHandler handler;
    private static boolean enabled;
    private static Subject subject;

    public static synchronized void setLoginModule(ExternalLoginModule loginModule, ExternalCallbackHandler callbackHandler) {
        module = loginModule;
        handler = callbackHandler;
    }

    public static synchronized void removeLoginModule() {
        module = null;
        handler = null;
        enabled = false;
        subject = null;
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    public static synchronized boolean login() {
        if (!enabled || module == null) {
            return false;
        }
        Subject s = new Subject();
        module.initialize(s, handler, new HashMap(), new HashMap());
        if (module.login() && module.commit()) {
            subject = s;
            System.out.println("[ExternalLoginSystem] logged in: " + s);
            return true;
        }
        module.abort();
        return false;
    }

    public static synchronized boolean logout() {
        if (subject == null) {
            return false;
        }
        subject = null;
        System.out.println("[ExternalLoginSystem] logged out");
        return module.logout();
    }

    public static synchronized Subject getSubject() {
        return subject;
    }
}
