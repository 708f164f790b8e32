/*
 * Covers album backup in two ways. The UI test turns photo backup on, which sends Camera without
 * any choice, then adds Trip in SelectPhotoDirActivity. It checks that new photos follow, that an
 * unchosen folder stays off the device, and that restarting the backup does not resend photos
 * already sent. The scan test runs ScanningFileThread directly on one folder record and reads what
 * its callback receives for each backup type.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.Phone;
import com.lenovo.homeedgeserver.db.bean.BackupFile;
import com.lenovo.homeedgeserver.model.backup.file.ScanningFileThread;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Album backup (BackupActivity, SelectPhotoDirActivity), and the folder scan's rules. */
public class AlbumBackupTest extends BackupTestBase {

    @Test
    public void albumBackupSendsTheChosenFoldersThenNewPhotosAndNothingTwice() throws Exception {
        Phone.put("DCIM/Camera/IMG_1.jpg", HOUR_AGO);
        Phone.put("Pictures/Trip/TRIP_1.jpg", HOUR_AGO);
        Phone.put("Pictures/Other/OTHER_1.jpg", HOUR_AGO);
        backupSettings();
        // The switch alone sends DCIM/Camera; only Trip is chosen in the folder list, so Other
        // must stay off the device.
        app.tap("btn_auto_backup_pic").click("layout_backup_photo");
        app.waitFor(SelectPhotoDirActivity.class);
        choose("Trip");
        awaitOnDevice("backup\\Pictures\\IMG_1.jpg", "backup\\Pictures\\TRIP_1.jpg");
        Phone.put("Pictures/Trip/TRIP_2.jpg", 0);
        awaitOnDevice("backup\\Pictures\\TRIP_2.jpg");
        assertFalse(onDevice("backup\\Pictures\\OTHER_1.jpg").exists());

        // Even gone from the device, photos already backed up are not sent again when the backup restarts.
        Files.delete(onDevice("backup\\Pictures\\IMG_1.jpg").toPath());
        // With the device copies deleted, only the app's own record of what it sent can keep them
        // from being resent, which is what the later checks test.
        Files.delete(onDevice("backup\\Pictures\\TRIP_1.jpg").toPath());
        app.back();
        // Two taps turn the backup off and on again, which restarts it.
        app.tap("btn_auto_backup_pic").tap("btn_auto_backup_pic");
        Phone.put("DCIM/Camera/IMG_2.jpg", 0);
        awaitOnDevice("backup\\Pictures\\IMG_2.jpg");
        assertFalse(onDevice("backup\\Pictures\\IMG_1.jpg").exists());
        assertFalse(onDevice("backup\\Pictures\\TRIP_1.jpg").exists());
    }

    /** A folder scan takes the visible files of the backup's kind changed since the last backup, oldest first. */
    @Test
    public void scanTakesItsKindChangedSinceTheLastBackupOldestFirst() throws Exception {
        Phone.put("Scan/old.jpg", HOUR_AGO - 60_000);
        Phone.put("Scan/b.jpg", HOUR_AGO + 2000);
        Phone.put("Scan/a.png", HOUR_AGO + 1000);
        Phone.put("Scan/.hidden.jpg", HOUR_AGO + 1000);
        Phone.put("Scan/Sub/deep.jpg", HOUR_AGO + 1000);
        Phone.put("Scan/c.mp4", HOUR_AGO + 1000);
        Phone.put("Scan/d.mp3", HOUR_AGO + 1000);
        Phone.put("Scan/e.pdf", HOUR_AGO + 1000);
        Phone.put("Scan/f.zip", HOUR_AGO + 1000);
        // The record points at Scan with time HOUR_AGO. Older files such as old.jpg are expected
        // to be left out, and so are the hidden file and the file in a subfolder.
        BackupFile folder = new BackupFile(null, 10001, "SN0001", new File(Phone.root(), "Scan").getPath(), true, 1, 2, HOUR_AGO, 0L);
        // Type 1 takes images, both jpg and png, oldest first: a.png (HOUR_AGO + 1000) comes
        // before b.jpg (HOUR_AGO + 2000). Each other type picks its one file and its own backup
        // folder, while f.zip matches none.
        assertEquals("[a.png WAIT, b.jpg WAIT] to backup\\Pictures\\", scan(folder, 1));
        assertEquals("[c.mp4 WAIT] to backup\\Videos\\", scan(folder, 2));
        assertEquals("[d.mp3 WAIT] to backup\\Music\\", scan(folder, 3));
        assertEquals("[e.pdf WAIT] to backup\\Documents\\", scan(folder, 4));
        // Moving the time to HOUR_AGO + 1000 drops a.png, whose time equals it, so only strictly
        // newer files pass. Status 0 makes the elements start as PAUSE instead of WAIT.
        folder.setTime(HOUR_AGO + 1000);
        folder.setStatus(0);
        assertEquals("[b.jpg PAUSE] to backup\\Pictures\\", scan(folder, 1));
    }

    /**
     * Calls run on the calling thread rather than start, so the results are complete on return.
     * The one-slot array lets the lambda keep the last target path, which is the same for every
     * element of one type.
     */
    private static String scan(BackupFile folder, int type) {
        List<String> found = new ArrayList<>();
        String[] to = {""};
        new ScanningFileThread(List.of(folder), (elements, sum) -> {
            for (UploadElement e : elements) {
                found.add(e.getSrcName() + " " + e.getState());
                to[0] = e.getToPath();
            }
        }, type).run();
        return found + " to " + to[0];
    }
}
