package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import com.lenovo.homeedgeserver.Phone;
import com.lenovo.homeedgeserver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import standin.StandIns;

/** A device 90 % full or more stops the backups with BackupActivity's message. */
public class DeviceSpaceTest extends BackupTestBase {

    @Test
    public void aNearlyFullDeviceStopsTheBackupsWithItsMessage() throws Exception {
        String full = app.app.getString(R.string.tip_server_space_insufficient);
        Phone.put("DCIM/Camera/IMG_1.jpg", HOUR_AGO);
        backupSettings();
        app.tap("btn_auto_backup_pic");
        awaitOnDevice("backup\\Pictures\\IMG_1.jpg");
        // Bytes in a folder outside the backup area still count, since deviceUsed sums every file
        // under the device root.
        Files.write(onDevice("Family\\films.bin").toPath(), new byte[200_000]);

        // used * 100 / 89 puts use just over 89%: with 1,000,000 bytes used the capacity is
        // 1,123,595, since integer division rounds down, and use is 89.00004%.
        StandIns.get().device().setCapacity(deviceUsed() * 100 / 89);
        // Leaving and reopening Backup settings makes the screen fetch the capacity again.
        app.back().click("Backup settings");
        assertFalse(app.shows(full));
        Phone.put("DCIM/Camera/IMG_2.jpg", 0);
        awaitOnDevice("backup\\Pictures\\IMG_2.jpg");

        // used * 10 / 9 reaches 90%: with 1,000,000 bytes used the capacity is 1,111,111, and use
        // is 90.00009%, at or above the limit.
        StandIns.get().device().setCapacity(deviceUsed() * 10 / 9);
        app.back().click("Backup settings");
        assertTrue(app.shows(full));
        assertFalse(((Checkable) app.find("btn_auto_backup_pic")).isChecked());
        Phone.put("DCIM/Camera/IMG_3.jpg", 0);
        runFor(3);
        assertFalse(onDevice("backup\\Pictures\\IMG_3.jpg").exists());

        // A device that reports no size is an error, not a full one.
        StandIns.get().device().setCapacity(0);
        app.back().click("Backup settings");
        assertEquals(app.app.getString(R.string.tip_get_error), ShadowToast.getTextOfLatestToast());
        assertFalse(app.shows(full));
    }
}
