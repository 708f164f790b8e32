/*
 * Uploads a 3,000,000-byte file to a throttled device and pauses it. It checks that the part file
 * on the device matches the upload's recorded length and does not grow. It then resumes until the
 * part grows and cancels, which must remove the part, the file and the task.
 */
package com.lenovo.homeedgeserver.ui.trans.maintrans;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.partsOnDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import standin.StandIns;

/** Pausing and resuming an upload from the transfer list, then cancelling it. */
public class PauseResumeCancelTest extends AppTest {
    private static final String DIR = "backup\\Documents\\";

    @Test
    public void anUploadPausesResumesAndCancellingRemovesItsPartFromTheDevice() throws Exception {
        PhoneFiles.write("Documents/report.pdf", 3_000_000);
        PhoneFiles.onWifi();
        toMainScreen();
        StandIns.get().device().setSlow(512 * 1024);

        upload(app, "Documents", "report.pdf");
        app.click("Transfers").click("Upload");
        until(app, () -> partsOnDevice(DIR).length == 1 && partsOnDevice(DIR)[0].length() > 0);
        app.click("icon_status");
        UploadElement upload = MyApplication.getService().getUploadList().get(0);
        // Both must hold: the screen says Paused, and the part on the device equals the length the
        // app counted.
        until(app, () -> app.shows("Paused") && partsOnDevice(DIR)[0].length() == upload.getLength());
        long part = upload.getLength();
        // The 1.5 s wait shows that nothing is written while paused.
        Thread.sleep(1500);
        assertEquals(part, partsOnDevice(DIR)[0].length());

        app.click("icon_status");
        until(app, () -> partsOnDevice(DIR)[0].length() > part);
        app.longClick("report.pdf").click("OK");
        until(app, () -> !app.shows("report.pdf") && partsOnDevice(DIR).length == 0);
        // The second wait checks that no part reappears after the cancel.
        Thread.sleep(1500);
        assertEquals(0, partsOnDevice(DIR).length);
        assertFalse(onDevice(DIR + "report.pdf").exists());
        assertTrue(MyApplication.getService().getUploadList().isEmpty());
    }
}
