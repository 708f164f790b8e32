/*
 * Checks the rules under the browsers' file operations. nameRules offers the rename dialog refused
 * names and expects a toast each time while the file keeps its name. It then checks that a changed
 * extension asks for confirmation and that renaming to the same name closes without a toast.
 * otherPhonesFilesAreNotDeletedMovedOrRenamed shows that delete, the safe-box move and rename are
 * withheld for another phone's file, and that a mixed delete skips that file. It also shows that a
 * PC share file offers only Download and More. refusalsOfTheDeviceAreShown removes a file on the
 * device under an open list and reads the toasts the app then shows.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandIns;

/** The rules the file operations rest on: names a rename takes, other phones' files, and the device's refusals. */
public class FileOperationRulesTest extends AppTest {

    /** Types a name into the open rename dialog and confirms it. */
    private void offer(String name) {
        // Whether OK closes the dialog depends on the name's checks, so callers assert the toast
        // or the dialog afterwards.
        app.type("et_dialog_input", name).click("OK");
    }

    /** Refused names keep the dialog open, a new extension asks first, the same name sends nothing. */
    @Test
    public void nameRules() throws Exception {
        toMainScreen();
        OwnFiles.documents("plan.txt");
        OwnFiles.browse(app, OwnFiles.PHONE, "Documents");
        OwnFiles.select(app, "plan.txt");
        app.click("More").click("Rename");

        // Each refused name leaves the dialog open after its toast, so the next offer types into
        // the same dialog.
        offer(".plan.txt");
        assertEquals("The name may not start with a dot", ShadowToast.getTextOfLatestToast());
        offer("plan?.txt");
        assertEquals("The name contains characters that are not allowed", ShadowToast.getTextOfLatestToast());
        // 257 letters plus the extension goes past the allowed name length.
        offer("p".repeat(257) + ".txt");
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        // None of the three refused names reached the device.
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "plan.txt").exists());

        offer("plan.md");
        assertTrue(app.shows("Changing the extension may make the file unusable. Continue?"));
        // Cancel on the extension warning leaves the file unchanged, and the rename dialog has to
        // be opened again.
        app.click("Cancel");
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "plan.txt").exists());

        app.click("More").click("Rename");
        offer("plan.md");
        // This OK confirms the extension warning; only then is the rename carried out.
        app.click("OK");
        assertEquals("Renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "plan.md").exists());

        // Counting toasts before the same-name rename lets the test prove that no message followed
        // it.
        int toasts = ShadowToast.shownToastCount();
        OwnFiles.select(app, "plan.md");
        app.click("More").click("Rename");
        offer("plan.md");
        assertFalse("the dialog closes", app.shows("OK"));
        assertEquals("nothing is sent", toasts, ShadowToast.shownToastCount());
    }

    /** Other phones' files: what the panels offer for them, and what a delete of a mixed selection leaves alone. */
    @Test
    public void otherPhonesFilesAreNotDeletedMovedOrRenamed() throws Exception {
        toMainScreen();
        OwnFiles.documents("mine.txt");
        // The notes file is checked directly in the device's file tree, to show later that the
        // mixed delete left it in place.
        File notes = new File(StandIns.get().device().root(), "backup/Sample Phone/Documents/notes.txt");

        OwnFiles.browse(app, "Sample Phone", "Documents");
        OwnFiles.select(app, "notes.txt");
        app.click("Delete");
        // Delete on another phone's file brings up no confirmation.
        assertFalse("delete is off", app.shows("Delete 1 files"));
        // Tapping To safe box leaves the browser in front, so no move starts.
        app.click("To safe box").top(AllBackupFileActivity.class);
        app.click("More");
        // The rename row is present in the More dialog but disabled for this file.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.layout_rename).isEnabled());
        // Backs out of the dialog and the browser until MainActivity is on top.
        app.back().back().back().back().back().top(MainActivity.class);

        // The main screen's Documents view lists both phones' documents, so mine.txt and notes.txt
        // can be selected together.
        app.click("Documents");
        OwnFiles.select(app, "mine.txt");
        app.click("notes.txt").click("Delete");
        // The confirmation counts both selected files and reports the other user's file as
        // skipped; only mine.txt is removed.
        assertTrue(app.screen(), app.shows("2 files selected, 1 of them belong to other users and are skipped"));
        app.click("Delete 1 files");
        assertFalse(onDevice(Constants.PATH_BACKUP_DOC + "mine.txt").exists());
        assertTrue(notes.exists());
        app.back().back();

        // For a file in a PC share folder, only Download and More are offered.
        app.click("PC share").click("Family");
        OwnFiles.select(app, "holiday-plan.txt");
        assertTrue(app.shows("Download") && app.shows("More"));
        assertFalse(app.shows("Delete") || app.shows("To safe box"));
    }

    /** A file removed behind the app's back: its attributes are not found, and a failed delete reads as in use. */
    @Test
    public void refusalsOfTheDeviceAreShown() throws Exception {
        toMainScreen();
        OwnFiles.documents("gone.txt", "kept.txt");
        OwnFiles.browse(app, OwnFiles.PHONE, "Documents");
        // The file is removed on the device directly, so the open list still shows it.
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "gone.txt").delete());

        OwnFiles.select(app, "gone.txt");
        app.click("More").click("Properties");
        // Asking for the removed file's attributes ends in a not-found toast.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        app.click("Delete").click("Delete 1 files");
        // Deleting the removed file is reported as in use, and the other file stays listed.
        assertEquals("The file is in use", ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.shows("kept.txt"));
    }
}
