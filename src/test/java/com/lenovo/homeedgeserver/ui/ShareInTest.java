package com.lenovo.homeedgeserver.ui;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A photo shared into the app from another app (the gallery's "share") is uploaded where the user picks. */
public class ShareInTest extends AppTest {

    @Test
    public void aSharedPhotoIsUploadedToTheBackupFolder() throws Exception {
        Uri photo = PhoneFiles.photo("Pictures/Shared/beach.jpg", 300);
        PhoneFiles.onWifi();
        toMainScreen();

        // The intent names MainActivity by class, so the share goes to this screen directly
        // instead of being resolved among apps.
        app.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.app.getPackageName())
                .setClass(app.app, MainActivity.class).putExtra(Intent.EXTRA_STREAM, photo));
        until(app, () -> app.shows("1 files from another app"));
        app.click("Upload");
        // onDevice puts the phone's uuid after the backup area, so this is
        // backup/uuid/Pictures/beach.jpg under the device root, even though the photo came from
        // Pictures/Shared.
        File device = onDevice("backup\\Pictures\\beach.jpg");
        until(app, device::exists);
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Pictures/Shared/beach.jpg").toPath()),
                Files.readAllBytes(device.toPath()));
    }
}
