/*
 * Runs the browser's file operations from the phone backups tree against the device. It covers
 * deleting two selected files, renaming with its refusals, the properties dialog, starring through
 * the More pop-up, and moving a file into the safe box and out again. OwnFiles sets each test up:
 * documents uploads files holding "content of <name>", and browse opens the folders. Each test
 * then checks the device's files through onDevice or content, as well as what the list shows. The
 * safe box test depends on its order: the first move asks for a PIN, which is set before any file
 * moves.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxFileActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The file operations of the browsers, from the phone backups browser: delete, rename, attributes, star, safe box. */
public class FileOperationsTest extends AppTest {
    /**
     * The safe box PIN, set on first use and typed again later to open the box.
     */
    private static final String PIN = "box123";

    private static String content(String ownPath) throws Exception {
        // Reads the device file under the given path with the default charset; for uploads from
        // OwnFiles.documents this is "content of <name>".
        return new String(Files.readAllBytes(onDevice(ownPath).toPath()));
    }

    /** Renames the selected file through its "more" pop-up. */
    private void rename(String newName) {
        app.click("More").click("Rename").type("et_dialog_input", newName).click("OK");
    }

    @Test
    public void twoSelectedFilesAreGoneFromTheDeviceAndTheList() throws Exception {
        toMainScreen();
        OwnFiles.documents("a.txt", "b.txt", "c.txt");
        OwnFiles.browse(app, OwnFiles.PHONE, "Documents");
        OwnFiles.select(app, "a.txt");
        // select starts select mode, so tapping b.txt adds it and the confirmation reads "Delete 2
        // files".
        app.click("b.txt").click("Delete").click("Delete 2 files");
        assertFalse(onDevice(Constants.PATH_BACKUP_DOC + "a.txt").exists());
        assertFalse(onDevice(Constants.PATH_BACKUP_DOC + "b.txt").exists());
        // c.txt was never selected and must survive.
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "c.txt").exists());
        assertFalse(app.screen(), app.shows("a.txt") || app.shows("b.txt"));
        assertTrue(app.shows("c.txt"));
    }

    @Test
    public void renameOnTheDeviceAndRefuseEmptyOrTakenNames() throws Exception {
        toMainScreen();
        OwnFiles.documents("plan.txt", "list.txt");
        OwnFiles.browse(app, OwnFiles.PHONE, "Documents");

        OwnFiles.select(app, "plan.txt");
        rename("trip.txt");
        assertFalse(onDevice(Constants.PATH_BACKUP_DOC + "plan.txt").exists());
        // The content moves with the name, so the rename keeps the file's data rather than writing
        // a new empty file.
        assertEquals("content of plan.txt", content(Constants.PATH_BACKUP_DOC + "trip.txt"));
        assertTrue(app.shows("trip.txt"));

        OwnFiles.select(app, "trip.txt");
        // An empty name is refused with a toast and the dialog stays open. Cancel closes it while
        // trip.txt stays selected, so the next rename needs no new selection.
        rename("");
        assertEquals("The name may not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays for another try", app.shows("OK"));
        app.click("Cancel");

        rename("list.txt");
        // A taken name is refused and both files keep their own contents.
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("content of plan.txt", content(Constants.PATH_BACKUP_DOC + "trip.txt"));
        assertEquals("content of list.txt", content(Constants.PATH_BACKUP_DOC + "list.txt"));
    }

    @Test
    public void attributesShowTheDevicesSizeAndTime() {
        toMainScreen();
        OwnFiles.browse(app, "Sample Phone", "Documents");
        OwnFiles.select(app, "manual.pdf");
        app.click("More").click("Properties");
        // The expected time is formatted in the test's default time zone from seconds times 1000,
        // so the check holds in whatever zone the test runs.
        String modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1717318800L * 1000));
        assertTrue(app.screen(), app.shows("Name: manual.pdf"));
        // The size is shown both in a unit and as an exact byte count.
        assertTrue(app.screen(), app.shows("Size: 193 B (193 bytes)"));
        assertTrue(app.screen(), app.shows("Modified: " + modified));
        // The path is shown in the device's backslash form.
        assertTrue(app.screen(), app.shows("Path: backup\\Sample Phone\\Documents\\manual.pdf"));
    }

    /**
     * Opens the file's "more" pop-up and taps its star row, returning what the row said a tap would
     * do. The pop-up carries the star row but keeps it hidden in this version, so the test taps the
     * row's own handler.
     */
    private String tapStarRow(String name) {
        OwnFiles.select(app, name);
        app.click("More");
        // The star row's label is read before the tap because it states what the tap will do:
        // "Favourite" for an unstarred file and "Unfavourite" for a starred one.
        String said = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_star)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_star).performClick();
        app.settle();
        // Returning to Documents leaves the list open, so the next call can select the file again.
        app.back().click("Documents");
        return said;
    }

    @Test
    public void starAndUnstar() throws Exception {
        String notes = "backup\\Sample Phone\\Documents\\notes.txt";
        toMainScreen();
        OwnFiles.browse(app, "Sample Phone", "Documents");
        assertEquals("Favourite", tapStarRow("notes.txt"));
        // The star flag is read from the device through OwnFiles.deviceAttributes, so this checks
        // the device's state rather than the app's list.
        assertEquals(1, OwnFiles.deviceAttributes(notes).getJSONObject("data").getInt("star"));
        assertEquals("Unfavourite", tapStarRow("notes.txt"));
        assertEquals(0, OwnFiles.deviceAttributes(notes).getJSONObject("data").getInt("star"));
    }

    @Test
    public void moveIntoTheSafeBoxAfterSettingItsPasswordAndBackOut() throws Exception {
        toMainScreen();
        OwnFiles.documents("secret.txt");
        OwnFiles.browse(app, OwnFiles.PHONE, "Documents");

        OwnFiles.select(app, "secret.txt");
        // With no PIN set, the first To safe box opens SafeBoxPwdActivity; after confirming, the
        // app returns to the browser without moving anything.
        app.click("To safe box").waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", PIN).type("password_edit_again", PIN).click("btn_confirm");
        app.top(AllBackupFileActivity.class);
        assertTrue("nothing moves before the password is set", onDevice(Constants.PATH_BACKUP_DOC + "secret.txt").exists());

        OwnFiles.select(app, "secret.txt");
        // The second try goes straight to the confirmation and moves the file from the backup
        // documents path to the safe box path.
        app.click("To safe box").click("Move 1 files");
        assertTrue(onDevice(Constants.PATH_SAFE_BOX_DOC + "secret.txt").exists());
        assertFalse(onDevice(Constants.PATH_BACKUP_DOC + "secret.txt").exists());
        assertFalse(app.screen(), app.shows("secret.txt"));

        // Back at MainActivity, opening the safe box asks for the PIN before SafeBoxFileActivity
        // shows its files.
        app.back().back().back().waitFor(MainActivity.class);
        app.click("Safe box").waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", PIN).click("btn_confirm").waitFor(SafeBoxFileActivity.class);
        app.click(OwnFiles.PHONE).click("Documents");
        OwnFiles.select(app, "secret.txt");
        // Out of safe box moves the file back to the backup documents path and drops it from this
        // list.
        app.click("Out of safe box").click("Move 1 files");
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + "secret.txt").exists());
        assertFalse(onDevice(Constants.PATH_SAFE_BOX_DOC + "secret.txt").exists());
        assertFalse(app.screen(), app.shows("secret.txt"));
    }
}
