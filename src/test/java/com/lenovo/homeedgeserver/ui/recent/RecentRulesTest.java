package com.lenovo.homeedgeserver.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.DeviceUpload;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/**
 * Rules of the recent list: a group whose files are all gone from the device is dropped on the
 * next load, and "Clear all" removes every group.
 */
public class RecentRulesTest extends AppTest {

    @Test
    public void groupsWithoutFilesAreDroppedAndClearAllRemovesEveryGroup() throws Exception {
        toMainScreen();
        DeviceUpload.upload("backup\\Sample Phone\\Documents", "list.txt", "eggs".getBytes(StandardCharsets.UTF_8), "android");
        DeviceUpload.upload("backup\\Sample Phone\\Music", "tune.mp3", new byte[32], "android");
        app.click("Recent");
        assertTrue(app.screen(), app.shows("list.txt") && app.shows("tune.mp3"));

        // The song is deleted on the device itself, outside the app.
        assertTrue(new File(StandIns.get().device().root(), "backup/Sample Phone/Music/tune.mp3").delete());
        // Coming back from a group reloads the list; the app removes the group that has no files left.
        app.click("list.txt").waitFor(RecentListViewActivity.class);
        app.back().waitFor(MainActivity.class);
        app.settle();
        assertTrue(app.screen(), app.shows("list.txt") && !app.shows("tune.mp3"));
        assertEquals(1, ((RecyclerView) app.find("recycler_view")).getAdapter().getItemCount());

        app.click("Clear all").click("OK");
        assertFalse(app.screen(), app.shows("list.txt"));
        assertTrue(app.screen(), app.shows(app.app.getString(R.string.txt_empty_recent)));
    }
}
