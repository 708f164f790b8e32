/*
 * Logs out from the account page and checks that the SDK status goes offline. A fresh start must
 * then end on the login screen, never passing through the device list or the main screen in up to
 * ten one-second steps.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Test;

/** Logging out from the account page, and the start after it. */
public class LogoutTest extends AppTest {

    @Test
    public void loggingOutShowsTheLoginAndTheNextStartStaysThere() {
        toMainScreen();
        app.click("Me").click("Demo").waitFor(AccountManageActivity.class);
        app.click("Log out").click("OK").waitFor(LoginActivity.class);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app.app));

        app = new AppDriver().launch();
        for (int i = 0; i < 10 && !(app.top() instanceof LoginActivity); i++) {
            assertFalse(app.top() instanceof DeviceListActivity || app.top() instanceof MainActivity);
            app.settle(1000);
        }
        // The extra wait proves the login screen stays on top and is not replaced.
        app.settle(3000).top(LoginActivity.class);
    }
}
