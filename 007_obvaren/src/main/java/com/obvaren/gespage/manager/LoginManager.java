package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.OGespageExternalCallbackHandler;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.copies.Copy;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.log.Logs;

import java.util.Map;

import jp.co.velralio.dsdk.auth.external.ExternalLoginModule;
import jp.co.velralio.dsdk.auth.external.ExternalLoginSystem;
import jp.co.velralio.dsdk.panel.LED;

/**
 * Logs users in and out of the device: registers the login module with the device's external
 * authentication, checks a user with the server (connect), then has the device log the user in
 * through the module. While a user is logged in, the "LogoutEvent" timer logs the user out after
 * a minute without jobs.
 */
public class LoginManager implements ITimerListener {

    private static final LoginManager instance = new LoginManager();

    /**
     * 60 000 ms, the idle time before the LogoutEvent timer logs the user out.
     */
    static int logoutDelay = 60 * 1000;

    private String className = "[LoginManager]";
    private volatile boolean logged;

    public static LoginManager getInstance() {
        return instance;
    }

    public void register(ExternalLoginModule module) {
        ExternalLoginSystem.setLoginModule(module, new OGespageExternalCallbackHandler());
    }

    public void enable() {
        ExternalLoginSystem.setEnabled(true);
    }

    public void unregister() {
        ExternalLoginSystem.removeLoginModule();
        // Without a login module no user can stay logged in, so the flag is cleared here.
        logged = false;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * Has the device log the user out through the login module.
     */
    public void logout() {
        Logs.info(className, "logout", "");
        ExternalLoginSystem.logout();
    }

    /**
     * Checks a user with the server (login types: keypad_up, keypad_u, card), opens the
     * user's copy session, then has the device log the user in. An admin login also needs the
     * user's admin right. On failure the error screen tells why.
     */
    public synchronized boolean connect(String loginType, String username, String password, String cardId, boolean admin) {
        DataAccessCenter dac = DataAccessCenter.getInstance();
        CocadClientService ccs = dac.getCocadClientService();
        GpUser user = dac.getGpUser();
        Copy copy = dac.getCopy();

        Map result = ccs.authenticate(loginType, username, password, cardId);
        Logs.info(className, "connect", "authentication: " + result.get("ret_code"));
        // ret_code is compared as the text "200"; any other value, null included, fails.
        if (!"200".equals(result.get("ret_code"))) {
            return fail("Authentication failed (" + result.get("ret_code") + ")");
        }
        // The rights must be parsed before the admin check, because isAdmin reads them.
        copy.parseAccessRights(result);
        if (admin && !copy.isAdmin()) {
            return fail("Not an administrator");
        }
        // A card login has no username, so the server's user_id is used instead. When that is
        // missing, the text "null" is stored.
        user.setUsername(username != null ? username : String.valueOf(result.get("user_id")));
        user.setUserToken((String) result.get("user_token"));
        user.setDisplayName((String) result.get("display_name"));
        user.setLimited(UtilsString.isTrue((String) result.get("limited")));
        user.setUserCredit((String) result.get("user_credit"));

        Map session = ccs.openCopySession();
        if (!"200".equals(session.get("ret_code"))) {
            return fail("Copy session refused (" + session.get("ret_code") + ")");
        }
        // A missing prices entry becomes "null", which has no format and so adds no counter.
        copy.parseJSON(String.valueOf(session.get("prices")));
        // The credit sent with the copy session replaces the credit from authentication.
        if (session.get("user_credit") != null) {
            user.setUserCredit((String) session.get("user_credit"));
        }

        // The device login comes last, only after both server checks pass.
        if (!ExternalLoginSystem.login()) {
            return fail("Login refused by the device");
        }
        logged = true;
        LedManager.getInstance().setLed(LED.Type.START, LED.Operation.ON);
        TimerManager tm = TimerManager.getInstance();
        tm.addTimer(this, "LogoutEvent");
        tm.startTimerByEventObject("LogoutEvent", logoutDelay);
        ScreenManager.getInstance().show("JobScreen");
        return true;
    }

    /**
     * DataAccessCenter is cleaned so a failed attempt leaves no user, prices or rights behind.
     */
    private boolean fail(String text) {
        Logs.warning(className, "connect", text);
        ErrorManager.getInstance().setErrorText(text);
        DataAccessCenter.getInstance().clean();
        ScreenManager.getInstance().show("ErrorScreen");
        return false;
    }

    /**
     * No job for a minute: the user is logged out.
     */
    public void timerFireEvent(String event) {
        // Other timer events are ignored.
        if ("LogoutEvent".equals(event)) {
            LogoutManager.getInstance().logout();
        }
    }
}
