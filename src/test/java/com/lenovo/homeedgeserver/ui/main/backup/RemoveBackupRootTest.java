/*
 * Exercises RemoveBackupRootActivity from two entries: at connect time, when the device already
 * reports its backup root moving, and while connected, when the move starts later. Progress
 * arrives as sys_backup chdir events. The first test reads 60 from the progress view, ends the
 * move and expects the success message. The second sends status -2 and expects the failure
 * message, and each test leaves with OK back to MainActivity.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.glide.CircleProgressView;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import standin.DeviceServer;
import standin.StandIns;

/** While the device moves its backup root the app waits on a progress screen. */
public class RemoveBackupRootTest extends AppTest {
    private final DeviceServer device = StandIns.get().device();

    @Test
    public void connectingWhileTheBackupRootMovesWaitsForItThenOpensTheMainScreen() throws JSONException {
        device.setBackupRootMoving(true);
        signIn(ACCOUNT, PASSWORD);
        app.click("Connect");
        app.waitFor(RemoveBackupRootActivity.class);
        device.publishEvent("sys_backup", "chdir", new JSONObject().put("status", 1).put("progress", 60));
        app.settle();
        assertEquals(60, ((CircleProgressView) app.find("progressView1")).getProgress());

        // Here the success message follows from the device ending the move, not from an event.
        device.setBackupRootMoving(false);
        app.settle();
        assertTrue(app.screen(), app.shows(app.app.getString(R.string.tip_remove_backup_root_success)));
        app.click("OK");
        app.waitFor(MainActivity.class);
    }

    @Test
    public void aMoveStartedWhileConnectedOpensTheWaitAndAFailedOneLeadsBack() throws JSONException {
        toMainScreen();
        // The status 2 event is sent while no move is under way, and MainActivity is expected to
        // stay on top; the wait screen opens only once the device reports the move below.
        device.publishEvent("sys_backup", "chdir", new JSONObject().put("status", 2).put("progress", 0));
        app.settle();
        app.top(MainActivity.class);

        device.setBackupRootMoving(true);
        app.waitFor(RemoveBackupRootActivity.class);
        device.publishEvent("sys_backup", "chdir", new JSONObject().put("status", -2).put("progress", 30));
        app.settle();
        assertTrue(app.screen(), app.shows(app.app.getString(R.string.tip_remove_backup_root_failed)));
        app.click("OK");
        app.waitFor(MainActivity.class);
    }
}
