/*
 * Opens the PC share from the home screen, expects the shared Family folder but not the phone's
 * backup, steps into Family to find its file, then goes back and expects that file gone from the
 * list.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.pcshare;

import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

/** The PC share lists its folder and what is in it. */
public class PcShareTest extends AppTest {

    @Test
    public void pcShareListsItsFolder() {
        toMainScreen();
        app.click("PC share").waitFor(PcShareDirActivity.class);
        assertTrue(app.screen(), app.shows("Family") && !app.shows("Sample Phone"));
        app.click("Family");
        assertTrue(app.screen(), app.shows("holiday-plan.txt"));
        app.back();
        assertTrue(app.screen(), app.shows("PC share") && !app.shows("holiday-plan.txt"));
    }
}
