package com.lenovo.homeedgeserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Base of the job tests: the cloud and device stand-ins run on this machine (reset to their seed
 * before each test), and the app runs under Robolectric through AppDriver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String ACCOUNT = "demo@home.example";
    public static final String PASSWORD = "demo1234";

    protected AppDriver app;

    @BeforeClass
    public static void standIns() {
        StandIns.get();
    }

    @Before
    public void resetStandIns() {
        StandIns.get().reset();
        app = new AppDriver();
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app after an earlier privacy consent and signs in with the SDK's own screen. */
    protected DeviceListActivity signIn(String account, String password) {
        SharedPreferencesHelper.put("isNeedPrivateGuide", false);
        app.launch().click("Sign in").waitFor(PsLoginActivity.class);
        app.type("et_countrycity", account).type("et_login_or_psw_edit", password).click("Sign in");
        return app.waitFor(DeviceListActivity.class);
    }

    /** Signs in as the seeded user and connects to the seeded device with files, "Home Storage". */
    protected MainActivity toMainScreen() {
        signIn(ACCOUNT, PASSWORD);
        app.click("Connect");
        return app.waitFor(MainActivity.class);
    }
}
