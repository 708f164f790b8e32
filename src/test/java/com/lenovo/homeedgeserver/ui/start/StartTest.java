/*
 * Starts the app without the shared base class, so each test begins from a fresh first run. It
 * checks the storage permission request, the settings shortcut after a denial, and that agreeing
 * to privacy is stored and skips the privacy screen on the next start.
 */
package com.lenovo.homeedgeserver.ui.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: storage permission, the first-run privacy screen and consent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksForStorageThenShowsPrivacy() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.app instanceof MyApplication);
        assertTrue(MyApplication.getService() != null);
        // The first start asks for both external storage permissions in exactly this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(app.top()).getLastRequestedPermission().requestedPermissions);
        app.answerPermissions(true).waitFor(PrivacyActivity.class);
    }

    @Test
    public void settingsAfterAPermanentDenialOpensTheAppsSettings() {
        AppDriver app = new AppDriver().launch();
        // Answering the request with false is the permanent denial that makes the Settings button
        // appear.
        app.answerPermissions(false).click("Settings");
        // The last outside intent the driver recorded must open this app's details page in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.external.get(app.external.size() - 1).getAction());
    }

    @Test
    public void agreeingIsStoredAndTheNextStartSkipsPrivacy() {
        AppDriver app = new AppDriver();
        // Granting the permissions before launch means no request is made and the start goes
        // straight to the privacy screen.
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.launch().waitFor(PrivacyActivity.class);
        app.click("Agree").waitFor(LoginActivity.class);
        // The default of true is returned only if nothing was stored, so false proves agreement
        // was saved.
        assertFalse(SharedPreferencesHelper.get("isNeedPrivateGuide", true));

        AppDriver again = new AppDriver().launch();
        // Polls for up to five one-second steps, failing if the privacy screen shows again.
        for (int i = 0; i < 5 && !(again.top() instanceof LoginActivity); i++) {
            assertFalse(again.top() instanceof PrivacyActivity);
            again.settle(1000);
        }
        again.top(LoginActivity.class);
    }
}
