/*
 * Drives the signed-in main screen into each case that ends or keeps a session. The ending cases
 * are the device going offline, this user leaving the device, a device event removing this user,
 * removal of this phone, and a device below the needed version. Each ends in
 * guardLeadsToDeviceList, which expects the message on screen, presses the dialog's button and
 * waits for the device list. The keeping cases check that the app still has one window after an
 * event about another user or phone. The last test checks that a refreshed token serves both the
 * device and the cloud.
 */
package com.lenovo.homeedgeserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.dao.OneServerUserInfoDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.UserManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.DeviceServer;
import standin.StandIns;

/** What keeps a signed-in session valid and what ends it on the main screen. */
public class SessionGuardTest extends AppTest {
    private final CloudServer cloud = StandIns.get().cloud();
    private final DeviceServer device = StandIns.get().device();

    @Test
    public void aDeviceGoingOfflineLeadsBackToTheDeviceList() {
        toMainScreen();
        cloud.setAwake("SN0001", false);
        // After the device is marked not awake, the connectivity broadcast prompts the app to
        // check again. Settling 8000 ms gives that check time to end in the offline message.
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(8000);
        guardLeadsToDeviceList(R.string.txt_pc_offline, "OK");
    }

    @Test
    public void leavingTheDeviceLeadsBackToTheDeviceList() {
        toMainScreen();
        // 10001 is the signed-in user's id, the same one the token test reads back from the stored
        // user record.
        new UserManageOneDeviceApi(LoginManage.getInstance().getLoginSession()).delete("10001", null);
        app.settle();
        guardLeadsToDeviceList(R.string.logoff_device_success, "OK");
    }

    @Test
    public void onlyTheRemovalOfThisUserEndsItsSession() throws JSONException {
        toMainScreen();
        // An event about another uid must leave the app with its single main window, so no dialog
        // has opened.
        device.publishEvent("user", "del_user", new JSONObject().put("uid", "10002"));
        app.settle();
        assertEquals(1, app.windows().size());
        device.publishEvent("user", "del_user", new JSONObject().put("uid", "10001"));
        app.settle();
        guardLeadsToDeviceList(R.string.tips_unbind_user_success, "OK");
    }

    @Test
    public void onlyTheRemovalOfThisPhoneEndsItsSession() {
        toMainScreen();
        // A mutable list, so the same delete call can be sent again with this app's own
        // DEVICE_UUID in place of the other phone.
        ArrayList<String> phones = new ArrayList<>(List.of("another-phone"));
        new UserManageOneDeviceApi(LoginManage.getInstance().getLoginSession()).delete("10001", phones, true);
        app.settle();
        assertEquals(1, app.windows().size());
        phones.set(0, Constants.DEVICE_UUID);
        new UserManageOneDeviceApi(LoginManage.getInstance().getLoginSession()).delete("10001", phones, true);
        app.settle();
        guardLeadsToDeviceList(R.string.delete_client_success, "OK");
    }

    @Test
    public void aDeviceOlderThanTheNeededVersionIsRefused() {
        // Set before connecting, so the version check meets the older device as the main screen
        // opens; its dialog is closed with "Got it".
        device.setVersion("2.0.4", 2000004);
        toMainScreen();
        guardLeadsToDeviceList(R.string.tips_server_version_low, "Got it");
    }

    @Test
    public void aRefreshedTokenServesTheDeviceAndTheCloud() {
        toMainScreen();
        LoginSession session = LoginManage.getInstance().getLoginSession();
        String expired = session.getSession();
        cloud.expireAccessTokens();
        // Called directly because the base class stops TokenManage before each test, so no
        // scheduled refresh would run.
        TokenManage.getInstance().refreshToken();
        app.settle();
        assertNotEquals(expired, session.getSession());
        // The new token is also written to the stored record of user 10001, not only held in the
        // session.
        assertEquals(session.getSession(), OneServerUserInfoDao.query("10001").getAccessToken());

        // An array so the anonymous listener can write the total; -1 means no answer has come.
        long[] total = {-1};
        GetDiskSpaceOneDeviceApi space = new GetDiskSpaceOneDeviceApi(session);
        space.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
            public void onStart(String url) {
            }

            public void onSuccess(String url, long all, long used, long avail) {
                total[0] = all;
            }

            public void onFailure(String url, int errorNo, String strMsg) {
            }
        });
        // The space request is sent before the app leaves for the device list, and its total is
        // only checked after waitFor. By then a positive total shows the device accepted the
        // refreshed token.
        space.getSpace();
        app.top(MainActivity.class).gotoDeviceActivity(true);
        app.waitFor(DeviceListActivity.class);
        assertTrue(total[0] > 0);
        // The device list loading the seeded device shows the cloud accepts the refreshed token
        // too.
        assertTrue(app.screen(), app.shows("Home Storage"));
    }

    private void guardLeadsToDeviceList(int message, String button) {
        // The screen dump is the failure message, so a missing message shows what was on screen
        // instead.
        assertTrue(app.screen(), app.shows(app.app.getString(message)));
        app.click(button);
        app.waitFor(DeviceListActivity.class);
    }
}
