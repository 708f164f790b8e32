/*
 * Connects to a device that has a PIN and walks the PIN screen's checks in order. These are an
 * empty entry, a PIN that is too short, and a wrong six-digit PIN, each with its own tip. The main
 * screen opens only after the right PIN.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;

/** A device with a PIN asks for it before its main screen is used. */
public class VerifyPinCodeTest extends AppTest {

    @Test
    public void onlyTheRightPinOpensTheMainScreen() {
        signIn(ACCOUNT, PASSWORD);
        app.clickIn("Study Storage", "Connect");
        app.waitFor(VerifyPinCodeActivity.class);

        // Tapping OK with nothing typed gives the "please input" tip.
        app.click("OK");
        assertEquals(app.app.getString(R.string.please_input_password), tip());
        // Four digits fail the length rule before any check against the device.
        app.type("pin_code_edit", "1357").click("OK");
        assertEquals(app.app.getString(R.string.tip_pwd_limit), tip());
        app.type("pin_code_edit", "135791").click("OK");
        // "135791" has the accepted length but is wrong, so the screen stays.
        assertEquals(app.app.getString(R.string.error_pwd_0), tip());
        app.top(VerifyPinCodeActivity.class);

        app.type("pin_code_edit", "135790").click("OK");
        app.waitFor(MainActivity.class);
    }

    private String tip() {
        return ((TextView) app.find("tips_error_msg")).getText().toString();
    }
}
