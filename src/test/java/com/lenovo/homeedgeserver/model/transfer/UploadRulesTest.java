/*
 * Writes two documents on the phone and uploads each from the add screen into the device's backup
 * folder. The first upload starts after the cloud's access tokens expire; the test expects the
 * file intact and the session string changed. The second runs against a slowed device and is
 * paused once blocks have gone through. Its partial file on the device is then deleted and the
 * upload resumed at full speed, and the test expects the whole file intact.
 */
package com.lenovo.homeedgeserver.model.transfer;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.partsOnDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

/** Device answers an upload recovers from: an expired session, and a part the device no longer holds. */
public class UploadRulesTest extends AppTest {
    /**
     * Device-side folder of both uploads, in the backslash form that onDevice and partsOnDevice
     * take.
     */
    private static final String DIR = "backup\\Documents\\";

    @Test
    public void anExpiredSessionIsRenewedAndALostPartIsSentAgainFromTheStart() throws Exception {
        // The 3,000,000-byte report is the one the test pauses midway.
        File notes = PhoneFiles.write("Documents/notes.pdf", 700_000);
        File report = PhoneFiles.write("Documents/report.pdf", 3_000_000);
        PhoneFiles.onWifi();
        toMainScreen();

        // The first block is refused for the expired session (-40001); the app renews it and goes on.
        String session = LoginManage.getInstance().getLoginSession().getSession();
        app.click("layout_add");
        // Expired after the picker opens but before Upload is pressed, so the session the first
        // block carries is already stale.
        StandIns.get().cloud().expireAccessTokens();
        app.click("Documents").click("notes.pdf").click("Upload");
        until(app, () -> onDevice(DIR + "notes.pdf").exists());
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(onDevice(DIR + "notes.pdf").toPath()));
        // A different session string shows the upload went on under a renewed session, not a retry
        // of the old one.
        assertNotEquals(session, LoginManage.getInstance().getLoginSession().getSession());

        // The device dropped the part of a paused upload (-42011): the upload starts again from block 0.
        StandIns.get().device().setSlow(512 * 1024);
        app.click("layout_add").click("Documents").click("report.pdf").click("Upload");
        app.click("Transfers").click("Upload");
        // Taken from the running service, so the waits below can read its offset and length.
        UploadElement upload = MyApplication.getService().getUploadList().get(0);
        // An offset above zero means a block was accepted, so the pause comes partway through the
        // file.
        until(app, () -> upload.getOffset() > 0);
        app.click("icon_status");
        // The part is deleted only once the paused screen shows and its size on the device equals
        // what upload.getLength() reports.
        until(app, () -> app.shows("Paused") && partsOnDevice(DIR)[0].length() == upload.getLength());
        assertTrue(partsOnDevice(DIR)[0].delete());
        // Lifts the slowdown before resuming, so the resent upload isn't held back.
        StandIns.get().device().setSlow(0);
        app.click("icon_status");
        until(app, () -> onDevice(DIR + "report.pdf").exists());
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(onDevice(DIR + "report.pdf").toPath()));
    }
}
