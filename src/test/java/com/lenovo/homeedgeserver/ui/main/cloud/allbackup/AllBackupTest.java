/*
 * Browses the device's backups in two trees, phone backups and PC backups. A file uploaded with
 * client "win" under backup\Office PC must appear only under PC backups, while Sample Phone
 * appears only under phone backups. Each level is entered by tapping its name and left with back.
 * The assertions after each back show that the parent level is restored and the child's entries
 * are gone.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.DeviceUpload;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Phone backups and PC backups, each browsed into a folder and back up. */
public class AllBackupTest extends AppTest {

    @Test
    public void phoneAndPcBackupsAreBrowsedIntoAFolderAndBackUp() throws Exception {
        toMainScreen();
        // A computer backs up a report (client "win"); it shows among PC backups only.
        DeviceUpload.upload("backup\\Office PC\\Reports", "q1.txt", "Q1 figures".getBytes(StandardCharsets.UTF_8), "win");

        // "All" opens the phone backups tree, which must not list the PC upload.
        app.click("All").waitFor(AllBackupFileActivity.class);
        assertTrue(app.screen(), app.shows("Phone backups") && app.shows("Sample Phone") && !app.shows("Office PC"));
        app.click("Sample Phone");
        assertTrue(app.screen(), app.shows("Pictures") && app.shows("Documents"));
        app.click("Documents");
        assertTrue(app.screen(), app.shows("notes.txt") && app.shows("manual.pdf"));
        app.back();
        // One back returns to the phone's folder list, so the documents are no longer shown.
        assertTrue(app.screen(), app.shows("Sample Phone") && app.shows("Pictures") && !app.shows("notes.txt"));
        app.back();
        assertTrue(app.screen(), app.shows("Phone backups") && !app.shows("Pictures"));
        // Backing out of the top level returns to MainActivity before the second tree is opened.
        app.back().waitFor(MainActivity.class);

        app.click("PC backups").waitFor(AllBackupFileActivity.class);
        // The PC tree leaves out the phone's folder.
        assertFalse(app.screen(), app.shows("Sample Phone"));
        app.click("Office PC").click("Reports");
        assertTrue(app.screen(), app.shows("q1.txt"));
        // Two backs undo the two taps into Office PC and Reports.
        app.back().back();
        assertTrue(app.screen(), app.shows("PC backups") && app.shows("Office PC") && !app.shows("Reports"));
    }
}
