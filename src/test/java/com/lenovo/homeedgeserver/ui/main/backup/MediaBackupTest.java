package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.Phone;

import org.junit.Test;

import java.nio.file.Files;

import standin.StandIns;

/** Video, music and document backups of the chosen folders (BackupActivity, SelectPhotoDirActivity). */
public class MediaBackupTest extends BackupTestBase {

    @Test
    public void videoMusicAndDocumentBackupsDoTheSameForTheirKinds() throws Exception {
        // switch, folder row, phone folder, file name, device folder
        String[][] kinds = {
                {"btn_auto_backup_video", "layout_backup_video", "Movies", "clip%d.mp4", "backup\\Videos\\"},
                {"btn_auto_backup_audio", "layout_backup_audio", "Music", "song%d.mp3", "backup\\Music\\"},
                {"btn_auto_backup_doc", "layout_backup_doc", "Documents", "notes%d.txt", "backup\\Documents\\"}};
        for (String[] k : kinds) {
            Phone.put(k[2] + "/" + String.format(k[3], 1), HOUR_AGO);
            Phone.put(k[2] + "/cover.jpg", HOUR_AGO);
        }
        backupSettings();
        for (String[] k : kinds) {
            app.tap(k[0]).click(k[1]);
            app.waitFor(SelectPhotoDirActivity.class);
            choose(k[2]);
            app.back();
        }
        for (String[] k : kinds) {
            awaitOnDevice(k[4] + String.format(k[3], 1));
            Phone.put(k[2] + "/" + String.format(k[3], 2), 0);
            awaitOnDevice(k[4] + String.format(k[3], 2));
            assertFalse(onDevice(k[4] + "cover.jpg").exists());
        }
        // Turned off and on again: the folders are still watched, and what was sent is not sent again.
        for (String[] k : kinds) {
            Files.delete(onDevice(k[4] + String.format(k[3], 1)).toPath());
            app.tap(k[0]).tap(k[0]);
            Phone.put(k[2] + "/" + String.format(k[3], 3), 0);
            awaitOnDevice(k[4] + String.format(k[3], 3));
            assertFalse(onDevice(k[4] + String.format(k[3], 1)).exists());
        }
        // Paused and continued from the transfer list, the video backup starts its folders over: clip1 is sent again.
        StandIns.get().device().setSlow(256);
        Phone.put("Movies/clip4.mp4", 0);
        app.back();
        app.click("Transfers").click("Backup");
        app.until(30, () -> app.shows("Backing up"));
        app.clickIn("Videos", "icon_status");
        app.until(30, () -> app.shows("Paused"));
        StandIns.get().device().setSlow(0);
        app.clickIn("Videos", "icon_status");
        awaitOnDevice("backup\\Videos\\clip4.mp4", "backup\\Videos\\clip1.mp4");
    }
}
