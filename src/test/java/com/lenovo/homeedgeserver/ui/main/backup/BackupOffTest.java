/*
 * Turns photo backup on, waits for one photo to reach the device, turns the backup off with the
 * same switch and adds another photo. After the app runs for about three seconds, the second photo
 * must not be on the device.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.Phone;

import org.junit.Test;

/** Turning a backup off in BackupActivity stops it. */
public class BackupOffTest extends BackupTestBase {

    @Test
    public void turningABackupOffStopsIt() throws Exception {
        Phone.put("DCIM/Camera/IMG_1.jpg", HOUR_AGO);
        backupSettings();
        app.tap("btn_auto_backup_pic");
        awaitOnDevice("backup\\Pictures\\IMG_1.jpg");
        app.tap("btn_auto_backup_pic");
        Phone.put("DCIM/Camera/IMG_2.jpg", 0);
        runFor(3);
        assertFalse(onDevice("backup\\Pictures\\IMG_2.jpg").exists());
    }
}
