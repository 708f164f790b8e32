/*
 * Clears the device name and expects the save to be refused with the length rule. It then saves
 * Den and expects it on the device screen, on Mine, on the home tab and in the device list reached
 * through Switch device.
 */
package com.lenovo.homeedgeserver.ui.mine.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.mine.UpdateNameActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The admin renames the device; an empty name is refused. */
public class DeviceManageTest extends AppTest {

    @Test
    public void newNameShowsOnMineHomeAndTheCloudAndAnEmptyOneIsRefused() {
        toMainScreen();
        app.click("Me").click("Device").click("layout_device_rename");
        // The clear button empties the field, so the save tries a zero-length name, below the
        // minimum of one.
        app.click("iv_clear_content").click("Save");
        assertEquals("Use 1 to 9 characters, no special characters", ShadowToast.getTextOfLatestToast());
        // After the refusal, the rename screen must still be on top.
        app.top(UpdateNameActivity.class);

        app.type("edit_input_name", "Den").click("Save");
        app.top(DeviceManageActivity.class);
        assertTrue(app.screen(), app.shows("Den"));
        app.back();
        assertTrue(app.screen(), app.shows("Den"));
        app.click("Home");
        assertTrue(app.screen(), app.shows("Den"));

        app.click("Me").click("Device").click("Switch device").top(DeviceListActivity.class);
        assertTrue("the cloud's device list names it\n" + app.screen(), app.shows("Den"));
    }
}
