/*
 * Exercises sign-in through the app's login screen and the SDK's screen, checking both the screen
 * and LenovoIDApi's status. It covers the devices shown after sign-in, wrong passwords, empty
 * fields and unknown accounts. It also covers a restart with no device chosen and leaving the
 * device list by the back key. The private helper is reused when a failed attempt keeps the SDK
 * screen on top.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Test;

/**
 * Signing in (the login screen, the sign-in SDK's screen, the cloud login) and the
 * rules of the sign-in screen and of a start after a sign-in.
 */
public class LoginTest extends AppTest {

    /** The login screen's button opens the SDK's sign-in screen; fills it in and taps Sign in. */
    private AppDriver signInScreen(String account, String password) {
        // After a failed attempt the SDK screen is still on top, so only the fields are retyped.
        // Otherwise the privacy flag is cleared first so the launch skips the privacy screen.
        if (!(app.top() instanceof PsLoginActivity)) {
            SharedPreferencesHelper.put("isNeedPrivateGuide", false);
            app.launch().click("Sign in").waitFor(PsLoginActivity.class);
        }
        return app.type("et_countrycity", account).type("et_login_or_psw_edit", password).click("Sign in");
    }

    @Test
    public void signingInShowsTheAccountsDevices() {
        signIn(ACCOUNT, PASSWORD);
        assertTrue(app.shows("Home Storage"));
        assertTrue(app.shows("Study Storage"));
        // Guest Storage is on the cloud but not linked to this account.
        assertFalse(app.shows("Guest Storage"));
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(app.app));
    }

    @Test
    public void aWrongPasswordShowsTheServicesErrorAndStays() {
        signInScreen(ACCOUNT, "wrong-pass").settle(2000);
        assertTrue(app.screen().contains("(toast) The password is incorrect."));
        app.top(PsLoginActivity.class);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app.app));
    }

    @Test
    public void theSignInScreenRefusesEmptyFieldsAndUnknownAccounts() {
        // No settle follows here, so the toast for an empty account must already be showing.
        signInScreen("", PASSWORD);
        assertTrue(app.screen().contains("(toast) Please enter a valid mail address or phone number."));
        signInScreen(ACCOUNT, "").settle(2000);
        assertTrue(app.screen().contains("(toast) Please enter the account and the password."));
        signInScreen("nobody@home.example", PASSWORD).settle(2000);
        assertTrue(app.screen().contains("(toast) This account does not exist."));
        app.top(PsLoginActivity.class);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app.app));
    }

    @Test
    public void aStartAfterASignInWithoutADeviceSignsOutAndShowsTheLogin() {
        signIn(ACCOUNT, PASSWORD);
        app = new AppDriver().launch();
        // The loop waits up to ten one-second steps for the login screen, failing if the device
        // list comes to the top first.
        for (int i = 0; i < 10 && !(app.top() instanceof LoginActivity); i++) {
            assertFalse(app.top() instanceof DeviceListActivity);
            app.settle(1000);
        }
        // The extra 3 s makes sure the login screen stays and is not replaced.
        app.settle(3000).top(LoginActivity.class);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app.app));
    }

    @Test
    public void backOnTheDeviceListAsksThenSignsOut() {
        signIn(ACCOUNT, PASSWORD);
        // The back key first asks. Cancel must leave the device list in place.
        app.back().click("Cancel");
        app.top(DeviceListActivity.class);
        app.back().click("OK").waitFor(LoginActivity.class);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app.app));
    }
}
