package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.StandIns;

/** The device list, connecting (with wake-up), binding and joining by a scanned code. */
public class DeviceListTest extends AppTest {
    /**
     * The same cloud instance the app talks to, so roles and wake state seen here are what the app
     * produced.
     */
    private final CloudServer cloud = StandIns.get().cloud();

    @Test
    public void pickingTheSeededDeviceOpensTheMainScreenWithItsName() {
        toMainScreen();
        assertEquals("SN0001", LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn());
        // The session of the connected device must carry no stored safe password.
        assertNull("no fixed safe password is stored", LoginManage.getInstance().getLoginSession().getUserInfo().getSafemm());
        assertTrue(app.screen(), app.shows("Home Storage"));
    }

    @Test
    public void anAsleepDeviceIsWokenThenConnected() {
        // Clearing SN0002's PIN keeps the connect path from stopping at the PIN screen.
        cloud.setDevicePin("SN0002", null);
        signIn(ACCOUNT, PASSWORD);
        assertFalse(cloud.isAwake("SN0002"));
        app.clickIn("Study Storage", "Connect");
        app.waitFor(MainActivity.class);
        assertTrue(cloud.isAwake("SN0002"));
        assertTrue(app.screen(), app.shows("Study Storage"));
    }

    @Test
    public void aDeviceTheCloudDoesNotKnowIsReportedUnreachableAfterFifteenChecks() {
        DeviceListActivity list = signIn(ACCOUNT, PASSWORD);
        for (DeviceInfo device : list.mDeviceLists) {
            if (device.getName().equals("Study Storage")) {
                // Rewriting the serial only in the app's list makes the app ask the cloud about a
                // device it never heard of.
                device.setSn("SN9999");
            }
        }
        app.clickIn("Study Storage", "Connect");
        // After 38 s the wake-up window must still be open. After a further 8 s it must be gone
        // and the failure toast shown. Together the two waits bracket the point where the checks
        // stop.
        app.settle(38000);
        assertEquals("the wake-up screen still shows after 13 checks", 2, app.windows().size());
        app.settle(8000);
        assertEquals(1, app.windows().size());
        assertEquals(app.app.getString(R.string.tips_device_stop_connect), ShadowToast.getTextOfLatestToast());
        app.top(DeviceListActivity.class);
    }

    @Test
    public void bindingAScannedSerialAndJoiningByAScannedInviteListBothDevices() {
        signIn(ACCOUNT, PASSWORD);
        scan("SN0003");
        app.click("OK");
        // Binding a bare serial makes the signed-in account, user 10001, admin of SN0003.
        assertEquals("admin", cloud.role("SN0003", "10001"));
        assertTrue(app.screen(), app.shows("New Storage"));
        app.back();

        // The scanned text is the app's own tip string followed by "lenovo_" and a fresh code,
        // matching what the invite screen encodes.
        scan(app.app.getString(R.string.txt_invite_code_tips) + "lenovo_" + cloud.newInviteCode("SN0004"));
        assertTrue(app.screen(), app.shows("Guest Storage"));
        app.click("OK");
        assertEquals("member", cloud.role("SN0004", "10001"));
        assertTrue(app.screen(), app.shows("New Storage") && app.shows("Guest Storage") && app.shows("Home Storage"));
    }

    @Test
    public void aBoundDeviceWithNothingBehindItIsReportedAndTheListStaysUsable() {
        signIn(ACCOUNT, PASSWORD);
        scan("SN0003");
        app.click("OK").back();
        app.clickIn("New Storage", "Connect");
        // Connecting to a bound device that has nothing behind it must report failure at once. It
        // must leave a single window, so the list can still connect another device.
        assertEquals(app.app.getString(R.string.tips_device_stop_connect), ShadowToast.getTextOfLatestToast());
        assertEquals("no wake-up window is left over the list", 1, app.windows().size());
        app.clickIn("Home Storage", "Connect");
        app.waitFor(MainActivity.class);
    }

    @Test
    public void scannedCodesThatCannotBeUsedAreRefused() {
        signIn(ACCOUNT, PASSWORD);
        // SN0004 is already owned, so binding it is refused.
        scan("SN0004");
        app.click("OK");
        assertTrue(app.screen(), app.shows(app.app.getString(R.string.tips_bind_refused)));
        app.click("OK");

        scan("lenovo_NOSUCH");
        assertTrue(app.screen(), app.shows(app.app.getString(R.string.tip_invite_code_invalid)));
        app.click("OK");

        // A valid code with "?sig=1" appended gets the invite-limit toast and must not add a role.
        scan("lenovo_" + cloud.newInviteCode("SN0004") + "?sig=1");
        assertEquals(app.app.getString(R.string.tip1_invite_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(null, cloud.role("SN0004", "10001"));
    }

    /**
     * Opens the capture screen and hands it the text as a QR result, then lets the app settle.
     */
    private void scan(String text) {
        app.click("Add device");
        app.top(CaptureActivity.class).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        app.settle();
    }
}
