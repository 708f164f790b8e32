/*
 * Walks through the About screen from Mine: the version line, the two legal pages in a WebView,
 * the open-source notices, the update screen and the user-experience switch. The switch's state is
 * checked in SharedPreferencesHelper under ludp, and on screen after the page is reopened.
 */
package com.lenovo.homeedgeserver.ui.mine.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.ui.mine.WebViewActivity;

import org.junit.Test;

/** About shows the version, opens the legal pages and the notices, and stores the user-experience choice. */
public class AboutTest extends AppTest {

    @Test
    public void showsVersionOpensPagesAndStoresTheUserExperienceChoice() throws Exception {
        // Reading versionName from the package manager keeps the expected text in step with the
        // build's version.
        String version = app.app.getPackageManager().getPackageInfo(app.app.getPackageName(), 0).versionName;
        toMainScreen();
        app.click("Me").click("About").top(AboutUsActivity.class);
        assertTrue(app.screen(), app.shows("Current version: V" + version));

        for (String page : new String[]{"Privacy policy", "User agreement"}) {
            WebViewActivity web = app.click(page).top(WebViewActivity.class);
            assertTrue(app.shows(page));
            // Robolectric's WebView shadow records the last URL it was given; a non-null value
            // means a page was asked to load.
            assertNotNull(shadowOf((WebView) web.findViewById(com.lenovo.homeedgeserver.R.id.web_view)).getLastLoadedUrl());
            app.back().top(AboutUsActivity.class);
        }
        app.click("Open source notices").top(OpenSourceNoticeActivity.class);
        assertTrue(app.screen(), app.screen().contains("This app uses the following open source libraries."));
        app.back();

        app.click("App version").top(AppUpdateActivity.class);
        assertTrue(app.screen(), app.shows("You have the latest version"));
        app.back();

        app.click("User experience program").click("switch_user_experience");
        // Each read passes the opposite default, so the check passes only if the switch really
        // wrote the value.
        assertTrue(SharedPreferencesHelper.get("ludp", false));
        app.back().click("User experience program");
        assertTrue("shown as stored\n" + app.screen(), app.screen().contains("[x] #switch_user_experience"));
        app.click("switch_user_experience");
        assertFalse(SharedPreferencesHelper.get("ludp", true));
    }
}
