/*
 * Walks the home tab of MainActivity. It checks the device name, then taps each category in a
 * table, waits for that category's activity, checks one text that shows which mode it opened in,
 * and goes back to MainActivity before the next category. Last, it clicks the banner's first page
 * and checks that WebViewActivity opens with load id 6 under the page's title.
 */
package com.lenovo.homeedgeserver.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.local.LocalFilesActivity;
import com.lenovo.homeedgeserver.ui.main.backup.BackupActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.SearchActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.allbackup.AllBackupFileActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.audio.AudioDbActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.document.DocDbActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.media.MediaActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.pcshare.PcShareDirActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.ui.mine.WebViewActivity;

import org.junit.Test;

/** The home tab shows the device's name and the categories, each opening its screen, and the banner. */
public class HomeFragmentTest extends AppTest {

    @Test
    public void homeShowsTheDeviceNameAndEachCategoryOpensItsScreen() {
        toMainScreen();
        // The device's name, which the tab shows once toMainScreen has connected.
        assertTrue(app.screen(), app.shows("Home Storage"));
        // Each entry: the category, the screen it opens and a text that tells that screen's mode.
        Object[][] categories = {
                {"Photos", MediaActivity.class, "Search photos"},
                {"Videos", MediaActivity.class, "Search videos"},
                {"Music", AudioDbActivity.class, "Search music"},
                {"Documents", DocDbActivity.class, "Search documents"},
                {"Safe box", SafeBoxPwdActivity.class, "Safe box password"},
                {"All", AllBackupFileActivity.class, "Phone backups"},
                {"PC backups", AllBackupFileActivity.class, "No PC backups yet"},
                {"PC share", PcShareDirActivity.class, "Family"},
                {"Downloads", LocalFilesActivity.class, "No downloads yet"},
                {"Backup settings", BackupActivity.class, "Auto backup"},
                {"Search files", SearchActivity.class, "Enter a search term"},
        };
        for (Object[] category : categories) {
            app.click((String) category[0]);
            // asSubclass turns the table's Class<?> into an activity class for waitFor, and throws
            // ClassCastException if an entry is not an activity.
            app.waitFor(((Class<?>) category[1]).asSubclass(Activity.class));
            assertTrue(category[0] + "\n" + app.screen(), app.shows((String) category[2]));
            // Going back and waiting for MainActivity each time means every category is tapped
            // from the home tab. Several entries share an activity class (MediaActivity,
            // AllBackupFileActivity), so the mode text, not the class, tells them apart.
            app.back().waitFor(MainActivity.class);
        }

        // The first banner opens its page under the banner's title.
        ViewGroup pages = (ViewGroup) ((ViewGroup) app.find("banner")).getChildAt(0);
        // The banner's first child holds its pages; page 0 is clicked directly, and settling lets
        // the click's navigation run before waitFor.
        pages.getChildAt(0).performClick();
        app.settle();
        WebViewActivity page = app.waitFor(WebViewActivity.class);
        // The extra defaults to 0 here, so a missing mLoadId fails the check instead of passing by
        // accident.
        assertEquals(6, page.getIntent().getIntExtra("mLoadId", 0));
        assertTrue(app.screen(), app.shows("Getting started"));
    }
}
