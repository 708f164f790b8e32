/*
 * Tests both rename screens by typing a name just past the limit, which must bring a toast and
 * keep the rename screen open, then a name exactly at the upper limit, which must be saved and
 * shown.
 */
package com.lenovo.homeedgeserver.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.homeedgeserver.ui.mine.devicemanage.DeviceManageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The name rules: a device name has 1 to 9 characters, a phone's 3 to 20; quotes are refused too. */
public class UpdateNameTest extends AppTest {

    @Test
    public void namesOutsideTheRulesAreRefusedAndOneAtTheLimitIsSaved() {
        toMainScreen();
        app.click("Me").click("Device").click("layout_device_rename");
        // TenLetter1 has ten characters, one over the device limit of nine; NineLette has exactly
        // nine.
        refused("TenLetter1", "Use 1 to 9 characters, no special characters");
        app.type("edit_input_name", "NineLette").click("Save").top(DeviceManageActivity.class);
        assertTrue(app.screen(), app.shows("NineLette"));
        app.back();

        app.click("Demo").click("Rename");
        // ab is one short of three, and TwentyLettersPhone20 has exactly twenty.
        refused("ab", "Use 3 to 20 characters, no special characters");
        refused("Tom\"s", "Use 3 to 20 characters, no special characters");
        app.type("edit_input_name", "TwentyLettersPhone20").click("Save").top(AccountManageActivity.class);
        assertTrue(app.screen(), app.shows("TwentyLettersPhone20"));
    }

    private void refused(String name, String rule) {
        // The name is the assertion message, so a failure shows which input was not refused as
        // expected.
        app.type("edit_input_name", name).click("Save").top(UpdateNameActivity.class);
        assertEquals(name, rule, ShadowToast.getTextOfLatestToast());
    }
}
