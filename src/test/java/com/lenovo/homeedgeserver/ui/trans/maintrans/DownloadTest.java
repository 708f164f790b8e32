package com.lenovo.homeedgeserver.ui.trans.maintrans;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.progress;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.StandIns;

/** Downloading a device file to the phone, paused part-way and resumed from where it stopped. */
public class DownloadTest extends AppTest {

    @Test
    public void aDownloadPausedPartWayResumesAndTheFileHasTheSameBytes() throws Exception {
        byte[] bytes = new byte[3_000_000];
        // A fixed seed makes the same bytes on every run.
        new Random(7).nextBytes(bytes);
        Files.write(onDevice("Family\\archive.zip").toPath(), bytes);
        PhoneFiles.onWifi();
        toMainScreen();
        // The throttle keeps the download running long enough to pause it part-way.
        StandIns.get().device().setSlow(256 * 1024);

        app.click("PC share").click("Family").click("ibtn_select").click("Download").back().back();
        app.click("Transfers").click("Download");
        until(app, () -> progress(app) > 0);
        app.click("icon_status");
        until(app, () -> app.shows("Paused"));
        File folder = new File(LoginManage.getInstance().getLoginSession().getDownloadPath());
        File[] parts = folder.listFiles((dir, name) -> name.endsWith(".tmp"));
        // While paused there is exactly one part file, and it is neither empty nor complete.
        assertEquals(1, parts.length);
        long part = parts[0].length();
        assertTrue(part > 0 && part < bytes.length);

        app.click("icon_status");
        until(app, () -> app.shows("Downloaded"));
        assertTrue(app.shows("archive.zip"));
        // The resumed download must continue from the part and produce the exact original bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "archive.zip").toPath()));
    }
}
