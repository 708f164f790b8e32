package com.lenovo.homeedgeserver.ui.main.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.main.backup.BackupActivity;

import org.junit.Test;

/** The first-run guide on the home tab: its steps one after another, then the welcome offer to back up. */
public class FreshmanGuideTest extends AppTest {

    @Test
    public void theGuideWalksThroughItsStepsOnceAndOffersTheBackup() {
        toMainScreen();
        assertFalse(SharedPreferencesHelper.get("isNeedGuide", true));
        String[] tips = {"Your photos, videos, music and documents are sorted here.",
                "Keep private files in the password-protected safe box.", "Browse the backups of your PCs here.",
                "Open the folders your PCs share here.", "Turn on automatic backup of this phone here.",
                "Tap here to upload files from this phone."};
        for (String tip : tips) {
            // The guide's layer lies over the search box and takes the finger's tap.
            app.tap("Search files").top(MainActivity.class);
            assertFalse(app.screen(), app.shows(tip));
        }
        assertTrue(app.screen(), app.shows("Welcome to Home Edge"));
        app.click("Back up now");
        assertTrue(app.waitFor(BackupActivity.class).getIntent().getStringExtra("isFreshmanGuide").equals("yes"));
    }
}
