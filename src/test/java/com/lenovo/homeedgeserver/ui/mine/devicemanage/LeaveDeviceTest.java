/*
 * Joins the device as a second member with an invite code, then checks what a member may do and
 * how leaving works. Renaming is refused, the device list marks the current device, and leaving
 * while keeping data ends at the device list without this device. The cloud then holds no role for
 * user 10002 on SN0001.
 */
package com.lenovo.homeedgeserver.ui.mine.devicemanage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.start.CaptureActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;

import org.junit.Test;

import standin.StandIns;

/** A member changes device, and leaves the device from this phone. */
public class LeaveDeviceTest extends AppTest {

    @Test
    public void changeDeviceShowsTheListAndLeavingEndsAtTheListWithoutTheDevice() {
        // The invite code comes from the cloud for SN0001 and is scanned below with the prefix the
        // capture screen reads.
        String code = StandIns.get().cloud().newInviteCode("SN0001");
        signIn("guest@home.example", "guest1234");
        app.click("Add device");
        // The scan result goes straight to the capture screen's barcode callback, so no camera is
        // needed.
        app.top(CaptureActivity.class).barcodeResult(new BarcodeResult(new Result("lenovo_" + code, null, null, BarcodeFormat.QR_CODE), null));
        app.settle();
        app.click("OK").click("Connect").waitFor(MainActivity.class);
        app.click("Me").click("Device");

        app.click("layout_device_rename");
        assertTrue("only the admin renames\n" + app.screen(), app.shows("Only the administrator can do this."));
        app.click("OK");

        app.click("Switch device").top(DeviceListActivity.class);
        assertTrue(app.screen(), app.shows("Current"));
        app.back().top(DeviceManageActivity.class);

        app.click("layout_login_out").click("Leave and keep my data");
        assertTrue(app.screen(), app.shows("Logged off from the device."));
        app.click("OK").top(DeviceListActivity.class);
        assertFalse(app.screen(), app.shows("Home Storage"));
        assertNull(StandIns.get().cloud().role("SN0001", "10002"));
    }
}
