/*
 * Restarts a signed-in app twice. The first time the access token has expired and the device list
 * must still load after a refresh. The second time the cloud has been reset, so the app must show
 * the expiry notice and return to the login screen.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

import standin.StandIns;

/** The session rules a start of a signed-in user rests on: token refresh, and sign-out when it fails. */
public class SessionTest extends AppTest {

    @Test
    public void anExpiredTokenIsRefreshedAndAForgottenSessionEndsAtTheLogin() {
        toMainScreen();
        // Only the access token expires here, so the refresh is expected to succeed.
        StandIns.get().cloud().expireAccessTokens();
        app = new AppDriver().launch();
        app.waitFor(DeviceListActivity.class);
        app.until(10, () -> app.shows("Home Storage"));
        assertTrue(app.shows("Home Storage"));

        // The reset forgets the session as well, so the refresh at the next start fails.
        StandIns.get().cloud().reset();
        app = new AppDriver().launch();
        app.waitFor(DeviceListActivity.class);
        app.until(10, () -> app.shows("Got it"));
        assertTrue(app.screen().contains("Your sign-in has expired. Please sign in again."));
        app.click("Got it").waitFor(LoginActivity.class);
        assertFalse(app.shows("Home Storage"));
    }
}
