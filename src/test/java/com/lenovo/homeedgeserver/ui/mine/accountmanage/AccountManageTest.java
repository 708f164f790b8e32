package com.lenovo.homeedgeserver.ui.mine.accountmanage;

import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.main.cloud.document.DocDbActivity;

import org.junit.Test;

/** The user renames this phone; the new name shows on the account, on Mine and in the backup lists. */
public class AccountManageTest extends AppTest {

    @Test
    public void renamedTerminalShowsInTheBackupLists() {
        toMainScreen();
        app.click("Me").click("Demo").click("Rename");
        assertTrue(app.screen(), app.shows("robolectric"));
        app.type("edit_input_name", "KitchenPhone").click("Save").top(AccountManageActivity.class);
        assertTrue(app.screen(), app.shows("KitchenPhone"));
        app.back();
        assertTrue(app.screen(), app.shows("KitchenPhone"));

        app.click("Home").click("Documents").top(DocDbActivity.class);
        app.click("All devices");
        assertTrue(app.screen(), app.shows("KitchenPhone"));
    }
}
