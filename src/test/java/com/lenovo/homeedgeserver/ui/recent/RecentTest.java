/*
 * Checks the recent list after two uploads on the same day. The list must show the day's date. A
 * picture group must open the grid screen and a text file the list screen. A long press that
 * clears one group's records must leave the other group in place.
 */
package com.lenovo.homeedgeserver.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.DeviceUpload;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Recent operations in groups by date; a group opens its files in a grid or a list; removing a group. */
public class RecentTest extends AppTest {

    @Test
    public void recentShowsGroupsThatOpenTheirFilesAndARemovedGroupGoesAway() throws Exception {
        toMainScreen();
        DeviceUpload.upload("backup\\Sample Phone\\Pictures", "beach.jpg", new byte[]{1, 2, 3}, "android");
        DeviceUpload.upload("backup\\Sample Phone\\Documents", "list.txt", "eggs".getBytes(StandardCharsets.UTF_8), "android");

        app.click("Recent");
        // The test expects the group header in this pattern, for example 2024-05-31 for that day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(app.screen(), app.screen().contains(today) && app.shows("list.txt"));

        // Pictures open in the grid, other files in the list.
        app.click("pic_one");
        RecentGridViewActivity grid = app.waitFor(RecentGridViewActivity.class);
        // The grid holds exactly the one uploaded picture and nothing from other groups.
        assertEquals(1, grid.mFileList.size());
        assertEquals("beach.jpg", grid.mFileList.get(0).getName());
        app.back().waitFor(MainActivity.class);
        app.click("list.txt").waitFor(RecentListViewActivity.class);
        // "eggs" is 4 bytes in UTF-8, hence "4 B".
        assertTrue(app.screen(), app.shows("list.txt") && app.shows("4 B"));
        app.back().waitFor(MainActivity.class);

        View row = app.find("list.txt");
        // The matched text view is not long-clickable itself, so the loop climbs to the first
        // ancestor that is and long-presses that.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        app.settle().click("Clear records").click("OK");
        assertFalse(app.screen(), app.shows("list.txt"));
        // The picture group is still there, so only the pressed group was cleared.
        assertTrue(app.screen(), app.find("pic_one") != null);
    }
}
