/*
 * A dot-named file in Family is missing from the PC share list by default. Turning on the
 * show-hidden switch must store the choice in the user's settings, and the list must then include
 * that file.
 */
package com.lenovo.homeedgeserver.ui.mine.appsetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

/** Turning on "show hidden files" is stored, and the file lists then show hidden files. */
public class AppSettingTest extends AppTest {

    @Test
    public void showHiddenFilesIsStoredAndFollowedByTheFileLists() throws Exception {
        Files.writeString(new File(StandIns.get().device().root(), "Family/.hidden-note.txt").toPath(), "note");
        toMainScreen();
        app.click("PC share").click("Family");
        assertTrue(app.screen(), app.shows("holiday-plan.txt"));
        assertFalse(app.shows(".hidden-note.txt"));
        app.back().back().top(MainActivity.class);

        app.click("Me").click("Settings").click("switch_show_hidden");
        // The setting is kept per user, so it is read back by the signed-in user's uid.
        String user = LoginManage.getInstance().getLoginSession().getUserSettings().getUid();
        assertTrue(UserSettingDao.getSettings(user).getShowHiddenFiles());

        // The folder is opened anew so that its list is loaded with the new setting.
        app.back().click("Home").click("PC share").click("Family");
        assertTrue(app.screen(), app.shows(".hidden-note.txt"));
    }
}
