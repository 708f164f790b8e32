package com.lenovo.homeedgeserver.ui.mine.usermanage;

import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

import standin.StandIns;

/** An expired access token is refreshed once and the invite code is still made and shown. */
public class AddUserTest extends AppTest {

    @Test
    public void expiredTokenIsRefreshedAndTheCodeStillShows() {
        toMainScreen();
        app.click("Me").click("Users");
        StandIns.get().cloud().expireAccessTokens();
        app.click("Invite user").settle(3000);
        assertTrue(app.screen(), app.screen().matches("(?s).*Invite code: [0-9A-F]{8}\n.*"));
    }
}
