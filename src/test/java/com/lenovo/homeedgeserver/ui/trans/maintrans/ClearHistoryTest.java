/*
 * Uploads two phone files on Wi-Fi and waits until both show as uploaded. It then clears the
 * records, and both the screen and the stored history must be empty.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.upload;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

/** Clearing the history of finished uploads. */
public class ClearHistoryTest extends AppTest {

    @Test
    public void clearingTheRecordsEmptiesTheUploadHistory() throws Exception {
        // Two files of 1000 and 2000 bytes give two rows in the history.
        PhoneFiles.write("Documents/a.txt", 1000);
        PhoneFiles.write("Documents/b.txt", 2000);
        PhoneFiles.onWifi();
        toMainScreen();
        upload(app, "Documents", "a.txt", "b.txt");
        app.click("Transfers").click("Upload");
        until(app, () -> app.shows("Uploaded") && app.shows("a.txt") && app.shows("b.txt"));

        app.click("Clear records").click("OK");
        until(app, () -> !app.shows("Uploaded"));
        assertFalse(app.shows("a.txt") || app.shows("b.txt"));
        assertTrue(app.shows("No transfers"));
        // The stored history for this account and device must be empty too, not only the screen.
        assertTrue(TransferHistoryDao.all(10001, "SN0001", 2, true).isEmpty());
    }
}
