package com.lenovo.homeedgeserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.model.EventMsgManager;
import com.lenovo.homeedgeserver.model.M2mManage;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;
import com.lenovo.homeedgeserver.utils.ClickUtils;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import java.lang.reflect.Field;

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

    /**
     * The app's singletons outlive a test, as they outlive screens in one process, while Robolectric
     * starts each test afresh: the fake clock (the tap filter's last tap would lie ahead), the
     * receivers (the P2P receivers belong to the last test) and the event listeners (of its screens).
     */
    @Before
    public void singletonsForgetEarlierTests() throws ReflectiveOperationException {
        set(ClickUtils.class, null, "lastClickTime", Long.MIN_VALUE / 2);
        set(M2mManage.class, M2mManage.getInstance(), "isAddedReceiver", false);
        EventMsgManager.getInstance().onDestroy();
        TokenManage.getInstance().stop();
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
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
