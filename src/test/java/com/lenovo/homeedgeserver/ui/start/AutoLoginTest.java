/*
 * Signs in to the main screen, then starts a fresh app and polls for up to 30 one-second steps.
 * The test fails as soon as either login screen comes to the top on the way back to the main
 * screen.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Test;

/** A signed-in user's next start skips the login and connects the last device. */
public class AutoLoginTest extends AppTest {

    @Test
    public void theNextStartOfASignedInUserSkipsTheLogin() {
        toMainScreen();
        app = new AppDriver().launch();
        for (int i = 0; i < 30 && !(app.top() instanceof MainActivity); i++) {
            assertFalse(app.top() instanceof LoginActivity || app.top() instanceof PsLoginActivity);
            app.settle(1000);
        }
        // This fails if all 30 steps passed without the main screen coming on top.
        app.top(MainActivity.class);
    }
}
