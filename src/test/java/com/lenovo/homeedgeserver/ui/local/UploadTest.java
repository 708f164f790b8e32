package com.lenovo.homeedgeserver.ui.local;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.progress;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

/** Uploading photos, a video and a document from the phone through the "+" pop-up. */
public class UploadTest extends AppTest {

    @Test
    public void photosAVideoAndADocumentStandOnTheDeviceAndTheListShowsProgressThenHistory() throws Exception {
        PhoneFiles.photo("DCIM/Camera/IMG_1.jpg", 1000);
        PhoneFiles.photo("DCIM/Camera/IMG_2.jpg", 60);
        File doc = PhoneFiles.write("Documents/plan.txt", 1_500_000);
        // A video with a length but no frame to take for its thumbnail.
        File clip = PhoneFiles.write("Movies/clip.mp4", 3000);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        PhoneFiles.onWifi();
        toMainScreen();
        // Four seconds a block, so an upload is still under way when the list is reached.
        StandIns.get().device().setSlow(128 * 1024);

        upload(app, "Photos", "Camera", "Select all");
        upload(app, "Documents", "plan.txt");
        upload(app, "Other", Environment.getExternalStorageDirectory().getName(), "Movies", "clip.mp4");
        app.click("Transfers").click("Upload");
        until(app, () -> progress(app) > 0 && progress(app) < 100);
        assertTrue(app.shows("Uploading"));
        StandIns.get().device().setSlow(0);

        until(app, () -> !app.shows("Uploading"));
        assertTrue(app.shows("Uploaded"));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            assertTrue(app.shows(name));
            assertArrayEquals(Files.readAllBytes(new File(camera, name).toPath()),
                    Files.readAllBytes(onDevice("backup\\Pictures\\" + name).toPath()));
        }
        assertTrue(app.shows("plan.txt"));
        assertTrue(app.shows("clip.mp4"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(onDevice("backup\\Documents\\plan.txt").toPath()));
    }

    /** In a folder that also holds a folder, "Select all" takes every file and turns into "Select none", which clears them. */
    @Test
    public void selectAllBesideAFolderTurnsIntoSelectNone() throws Exception {
        PhoneFiles.write("Documents/plan.txt", 100);
        PhoneFiles.write("Documents/Old/old.txt", 100);
        toMainScreen();
        app.click("layout_add").click("Other").click(Environment.getExternalStorageDirectory().getName()).click("Documents");
        app.click("Select all");
        assertTrue(app.screen(), app.shows("Select none"));
        app.click("Select none");
        assertTrue(app.screen(), app.shows("Select all"));
    }
}
