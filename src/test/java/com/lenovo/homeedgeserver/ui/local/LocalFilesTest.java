/*
 * Writes two files into the app's download folder on the phone, opens Downloads and checks that
 * both are listed. It then deletes one through select mode and checks both the screen and the
 * disk.
 */
package com.lenovo.homeedgeserver.ui.local;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

import java.io.File;

/** The phone's download folder: lists what was downloaded; a file is deleted. */
public class LocalFilesTest extends AppTest {

    @Test
    public void theDownloadFolderListsItsFilesAndDeletesOne() throws Exception {
        File first = PhoneFiles.write("HomeEdge/Dir10001/Download/first.txt", 100);
        File second = PhoneFiles.write("HomeEdge/Dir10001/Download/second.txt", 200);
        // Making first a minute older than second fixes their order; the select, Delete and OK
        // taps are then expected to remove second and keep first.
        first.setLastModified(second.lastModified() - 60_000);
        toMainScreen();
        app.click("Downloads");
        assertTrue(app.shows("first.txt") && app.shows("second.txt"));

        app.click("ibtn_select").click("Delete").click("OK");
        assertFalse(app.shows("second.txt") || second.exists());
        assertTrue(app.shows("first.txt") && first.exists());
    }
}
