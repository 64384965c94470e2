package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velralio.auth.Authenticator;
import com.velralio.auth.LoginListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.isdk.sdkservice.SdkService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logins from the panel (user and password, refused, cancelled; print code and public mode on the
 * mixed login screen), the single sign-on provider another app binds, external print
 * authentication and the logout button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";
    private static final String EXT_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.";

    @Test
    public void logsUsersInAndOut() throws Exception {
        final Device d = new Device();
        try {
            d.bootToLogin(null);

            // A wrong password: the login-failed screen with the reason, OK goes back.
            login(d, "bob", "wrong");
            d.await("login failed", () -> d.shown().equals("LoginFailedScreen"));
            assertTrue(d.texts(), d.texts().contains(d.app.getString(R.string.loginUPError)));
            d.view(R.id.btn_ok).performClick();
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));

            // A login in progress cancelled from its screen.
            d.sdk.setAuthServiceState("LOGIN_OPERATING", null);
            d.await("login in progress", () -> d.shown().equals("LoginOperatingScreen"));
            d.view(R.id.loginOperationBtnCancel).performClick();
            d.request(UI + "REQ_LOGIN_CANCEL");
            d.await("login screen", () -> d.shown().equals("LoginRootScreen"));

            // User and password: the SDK logs the user in, the screens close.
            login(d, "bob", "bob-pw");
            assertEquals("bob", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
            d.await("screens closed", () -> d.texts().isEmpty());

            // Another app bound to the sign-on provider sees the user and the credential.
            Authenticator sso = new Authenticator(d.app);
            final List<String> seen = new ArrayList<>();
            sso.addListener(new LoginListener() {
                public void login(String session) { seen.add("login"); }
                public void logout() { seen.add("logout"); }
            });
            Device.idle(200);
            assertEquals("Bob Durand", sso.getUser().get("DisplayName"));
            assertEquals("bob@example.org", sso.getUser().get("Email"));
            assertEquals("bob-pw", sso.getCredentialInfo().get("Password"));

            // A print job to authenticate: the logged-in user's rights.
            Intent answer = externalAuth(d, "r1", "panel");
            assertTrue(answer.getBooleanExtra("RESULT", false));
            assertEquals("bob", answer.getStringExtra("USER_ID"));
            assertEquals("monochro", answer.getStringExtra("PRINTER_PERMISSION"));

            // The logout button: the copy session ends on the server, the SDK logs out.
            d.event(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED", SdkService.UI_EVENT_PERMISSION, "BUTTON_TYPE", "LOGOUT");
            d.request(UI + "REQ_LOGOUT");
            d.awaitLoggedOut();
            assertTrue(seen.toString(), seen.contains("logout"));
            d.await("copy session ended", () -> d.admin("GET", "user/bob", null).contains("\"action\":\"copied\""));

            // Nobody logged in: a remote print job gets the default print rights, others none.
            answer = externalAuth(d, "r2", "remote");
            assertTrue(answer.getBooleanExtra("RESULT", false));
            assertNull(answer.getStringExtra("USER_ID"));
            assertFalse(externalAuth(d, "r3", "panel").getBooleanExtra("RESULT", true));

            // The server turns the mixed login and the device's public mode on; the status call
            // of the login screen's (hidden) status button brings them in.
            d.admin("POST", "params", "{\"srv_params\":{\"alternativeKbdLogin\":\"true\"},\"device\":\"unknown\","
                    + "\"props\":{\"conf_public_mode\":\"true\",\"conf_public_username\":\"public\"}}");
            // The button's result receiver enables it again once the status has answered.
            View status = d.view(R.id.statusButton);
            status.setEnabled(false);
            status.performClick();
            d.await("status answered", status::isEnabled);
            d.await("mixed login screen", () -> d.shown().equals("LoginMixedScreen"));

            // Print code: the user the server finds for it is logged in.
            d.view(R.id.printButtonID).performClick();
            d.await("print code screen", () -> d.shown().equals("LoginRootScreen"));
            login(d, null, "222222");
            assertEquals("bob", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
            d.event(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED", SdkService.UI_EVENT_PERMISSION, "BUTTON_TYPE", "LOGOUT");
            d.awaitLoggedOut();
            assertEquals("LoginMixedScreen", d.shown());

            // Public mode: the public user.
            d.view(R.id.publicBtn).performClick();
            assertEquals("public", d.request(UI + "REQ_LOGIN").getStringExtra("USER_ID"));
        } finally {
            d.stop();
        }
    }

    private static void login(Device d, String user, String password) {
        if (user != null) {
            ((EditText) d.view(R.id.userEditText)).setText(user);
        }
        ((EditText) d.view(R.id.passwordEditText)).setText(password);
        d.view(R.id.connexionButton).performClick();
    }

    private static Intent externalAuth(Device d, String id, String terminal) throws InterruptedException {
        d.event(EXT_AUTH + "SYS_REQ_EXTERNAL_AUTH", SdkService.LOGIC_EVENT_PERMISSION,
                "REQUEST_ID", id, "SUPPLICANT_REQ_APP", "print", "SUPPLICANT_TERM_TYPE", terminal);
        Intent answer = d.request(EXT_AUTH + "RES_EXTERNAL_AUTH");
        assertEquals(id, answer.getStringExtra("REQUEST_ID"));
        return answer;
    }
}
