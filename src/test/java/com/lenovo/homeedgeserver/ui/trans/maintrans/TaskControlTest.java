package com.lenovo.homeedgeserver.ui.trans.maintrans;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import standin.DeviceServer;
import standin.StandIns;

/** The upload list's commands: retry and clear failed tasks, pause and resume all tasks. */
public class TaskControlTest extends AppTest {

    /** Picks a command of the list's menu once the list has caught up with the tasks and offers it. */
    private void command(String name) {
        until(app, () -> {
            // Each attempt opens the menu, then taps the entry if it is enabled. Otherwise it taps
            // Cancel to close the menu, so the next attempt starts from a closed menu.
            boolean offered = app.click("ibtn_title_trans").find(name).isEnabled();
            app.click(offered ? name : "Cancel");
            return offered;
        });
    }

    private static long used(DeviceServer device) throws Exception {
        // Walks every file under the device root. The stream is closed by the try block.
        try (Stream<Path> files = Files.walk(device.root().toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    private List<UploadElement> uploads() {
        return MyApplication.getService().getUploadList();
    }

    @Test
    public void failedUploadsAreRetriedOrClearedAndAllTasksPauseAndResume() throws Exception {
        File plan = PhoneFiles.write("Documents/plan.pdf", 1_500_000);
        PhoneFiles.write("Documents/second.pdf", 1_500_000);
        File third = PhoneFiles.write("Documents/third.pdf", 1_500_000);
        File fourth = PhoneFiles.write("Documents/fourth.pdf", 1_500_000);
        PhoneFiles.onWifi();
        toMainScreen();
        DeviceServer device = StandIns.get().device();

        // Retry, once the device has room again, uploads the failed file.
        device.setCapacity(used(device) + 1_000_000);
        upload(app, "Documents", "plan.pdf");
        app.click("Transfers").click("Upload");
        until(app, () -> app.shows("Upload failed"));
        // The limit is set to -1 before retrying, and the retry is then expected to finish with
        // the file's exact bytes.
        device.setCapacity(-1);
        command("Retry failed tasks");
        until(app, () -> app.shows("Uploaded") && !app.shows("Upload failed"));
        assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(onDevice("backup\\Documents\\plan.pdf").toPath()));

        // Clearing failed tasks drops them from the list and from the records.
        device.setCapacity(used(device) + 1_000_000);
        upload(app, "Documents", "second.pdf");
        until(app, () -> app.shows("Upload failed"));
        command("Clear failed tasks");
        // The list and the stored failed records must both be empty.
        until(app, () -> !app.shows("second.pdf") && TransferHistoryDao.all(10001, "SN0001", 2, false).isEmpty());
        assertTrue(uploads().isEmpty());

        // Pause all stops every running upload; resume all finishes them.
        device.setCapacity(-1);
        device.setSlow(256 * 1024);
        upload(app, "Documents", "third.pdf", "fourth.pdf");
        // Both uploads must be running before the pause, or pausing would prove nothing.
        until(app, () -> uploads().size() == 2 && uploads().stream().allMatch(u -> u.getState() == TransferState.START));
        command("Pause all tasks");
        until(app, () -> app.shows("Paused") && uploads().stream().allMatch(u -> u.getState() == TransferState.PAUSE));
        // Neither file may be complete on the device while paused.
        assertFalse(onDevice("backup\\Documents\\third.pdf").exists() || onDevice("backup\\Documents\\fourth.pdf").exists());
        device.setSlow(0);
        command("Resume all tasks");
        // An empty upload list means both tasks finished and left the list.
        until(app, () -> uploads().isEmpty());
        assertArrayEquals(Files.readAllBytes(third.toPath()), Files.readAllBytes(onDevice("backup\\Documents\\third.pdf").toPath()));
        assertArrayEquals(Files.readAllBytes(fourth.toPath()), Files.readAllBytes(onDevice("backup\\Documents\\fourth.pdf").toPath()));
    }
}
