/*
 * Tests the safe box through the UI. The first entry sets a PIN and creates the safebox folder
 * under the device root, later entries demand the PIN, and files move into the box, back down to
 * the phone and out again. The PIN can be reset only after signing in again with the account the
 * box was made with. Each test starts with toMainScreen, and most then call setPin so the box
 * exists before the step under test. openBox assumes a PIN is already set, and error texts are
 * read from the tv_tips_pwd_format view through tip.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.safebox;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

/** Jobs of the safe box: its PIN set, checked and changed, and the terminals that use it. */
public class SafeBoxTest extends AppTest {
    /**
     * Both PINs have six characters mixing letters and digits, so each passes the format rule
     * checked in theSetScreenRefusesPinsTheRulesForbid; they differ so that a reset can be told
     * apart from the old PIN.
     */
    static final String PIN = "abc123", NEW_PIN = "xyz789";

    @Test
    public void firstEntrySetsThePinBuildsTheBoxAndOpensItEmpty() {
        toMainScreen();
        // With no PIN set yet, tapping Safe box leads to the set-PIN screen, not the entry screen.
        app.click("Safe box").top(SafeBoxPwdActivity.class);
        assertTrue(app.shows("Set a password for your new safe box"));
        // Confirming a matching pair returns to the main screen without opening the box, so
        // openBox is still needed to enter it.
        app.type("password_edit", PIN).type("password_edit_again", PIN).click("btn_confirm").top(MainActivity.class);
        assertEquals("Password set", ShadowToast.getTextOfLatestToast());
        // Setting the PIN is what creates the safebox folder;
        // theSetScreenRefusesPinsTheRulesForbid checks that it stays absent when every try is
        // refused.
        assertTrue(new File(StandIns.get().device().root(), "safebox").isDirectory());

        openBox(PIN);
        assertTrue(app.shows("The safe box is empty"));
    }

    @Test
    public void onlyTheRightPinOpensTheBox() {
        toMainScreen();
        setPin(PIN);
        app.click("Safe box");
        assertTrue(app.shows("Enter the safe box password"));
        // Each wrong try is answered in the same tip view: first for an empty field, then for ab1,
        // which has only three characters, then for abc124, which passes the format but is not the
        // PIN.
        app.click("btn_confirm");
        assertEquals("Enter the password", tip());
        app.type("password_edit", "ab1").click("btn_confirm");
        assertEquals("Enter 6 to 20 letters and digits, at least one of each", tip());
        app.type("password_edit", "abc124").click("btn_confirm");
        assertEquals("Wrong password", tip());
        app.type("password_edit", PIN).click("btn_confirm").waitFor(SafeBoxFileActivity.class);
    }

    @Test
    public void aFileGoesIntoTheBoxComesBackAndMovesOut() throws Exception {
        // The note is written to external storage so that the upload picker can reach it under
        // Other, by its parent folder's name.
        File note = new File(Environment.getExternalStorageDirectory(), "secret-note.txt");
        Files.write(note.toPath(), "for my eyes only".getBytes(UTF_8));
        toMainScreen();
        setPin(PIN);
        openBox(PIN);
        app.click("ibtn_title_upload").click("Other").click(note.getParentFile().getName()).click(note.getName());
        app.click("Upload to safe box").click("OK");
        File boxed = onDevice(Constants.PATH_SAFE_BOX_DOC + note.getName());
        // The upload finishes in the background, so the test polls with app.until (bound 20) until
        // the boxed copy exists before comparing bytes.
        app.until(20, boxed::isFile);
        assertArrayEquals(Files.readAllBytes(note.toPath()), Files.readAllBytes(boxed.toPath()));

        app.back();
        // The box is entered again with the PIN; its files appear under this phone's model name
        // and the Documents category.
        openBox(PIN);
        app.click(Build.MODEL).click("Documents").clickIn(note.getName(), "ibtn_select");
        app.click("Download").click("OK");
        File back = new File(LoginManage.getInstance().getLoginSession().getDownloadPath(), note.getName());
        // The wait is on length because the downloaded file can exist before all its bytes are
        // written; only then are the contents compared.
        app.until(20, () -> back.length() >= note.length());
        assertArrayEquals(Files.readAllBytes(note.toPath()), Files.readAllBytes(back.toPath()));

        app.clickIn(note.getName(), "ibtn_select");
        // Moving out removes the boxed copy and puts the file under the backup document path,
        // which leaves the box folder empty.
        app.click("Out of safe box").click("Move 1 files");
        assertFalse(boxed.exists());
        assertTrue(onDevice(Constants.PATH_BACKUP_DOC + note.getName()).isFile());
        assertTrue(app.shows("This folder is empty"));
    }

    @Test
    public void aResetPinReplacesTheOldOne() {
        toMainScreen();
        setPin(PIN);
        app.click("Me").click("Safe box password").waitFor(BoxTerminalsManageActivity.class);
        // Resetting asks for a fresh sign-in with the account the box belongs to; ACCOUNT and
        // PASSWORD are inherited from AppTest.
        app.click("Reset password").click("Verify account: dxxxxo@home.example").waitFor(PsLoginActivity.class);
        app.type("et_countrycity", ACCOUNT).type("et_login_or_psw_edit", PASSWORD).click("Sign in");
        app.waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", NEW_PIN).type("password_edit_again", NEW_PIN).click("btn_confirm");
        app.waitFor(BoxTerminalsManageActivity.class);
        assertTrue(app.shows("The safe box password was reset."));
        app.click("Got it").back().top(MainActivity.class);

        // The old PIN must now fail and the new one must open the box, which shows that the reset
        // replaced the stored PIN.
        app.click("Home").click("Safe box").type("password_edit", PIN).click("btn_confirm");
        assertEquals("Wrong password", tip());
        app.type("password_edit", NEW_PIN).click("btn_confirm").waitFor(SafeBoxFileActivity.class);
    }

    @Test
    public void theTerminalsUsingTheBoxAreListed() {
        // A tablet of the same user built the box and has its PIN; this phone has none yet.
        StandIns.get().cloud().setSafeBoxPin("SN0001", "10001", "tablet-1", "Study Tablet", "tab123");
        // The folder is made by hand so that this phone's setPin meets a box that already exists,
        // and the list must then name both the tablet and this phone's model.
        new File(StandIns.get().device().root(), "safebox").mkdirs();
        toMainScreen();
        setPin(PIN);

        app.click("Me").click("Safe box password").waitFor(BoxTerminalsManageActivity.class);
        assertTrue(app.shows("Study Tablet"));
        assertTrue(app.shows(Build.MODEL));
        assertTrue(app.shows("dxxxxo@home.example"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void theSetScreenRefusesPinsTheRulesForbid() {
        toMainScreen();
        app.click("Safe box");
        // Each case holds the first entry, the repeat and the expected tip: a mismatch, digits
        // only, 21 characters (one over the limit of 20), a disallowed sign, and a space.
        String[][] cases = {
                {"abc123", "abc124", "The two passwords do not match"},
                {"123456", "123456", "Enter 6 to 20 letters and digits, at least one of each"},
                {"abcdefghij0123456789k", "abcdefghij0123456789k", "Enter 6 to 20 letters and digits, at least one of each"},
                {"abc#123", "abc#123", "The password contains characters that are not allowed"},
                {"abc 123", "abc 123", "The password may not contain spaces"}};
        for (String[] c : cases) {
            app.type("password_edit", c[0]).type("password_edit_again", c[1]).click("btn_confirm");
            // The typed PIN is the assertion message, so a failure names the input that got the
            // wrong tip.
            assertEquals(c[0], c[2], tip());
        }
        // After all five refusals, the set-PIN screen is still on top and no box folder was
        // created.
        app.top(SafeBoxPwdActivity.class);
        assertFalse(new File(StandIns.get().device().root(), "safebox").exists());
    }

    @Test
    public void onlyTheAccountThatMadeTheBoxMayResetItsPin() {
        toMainScreen();
        setPin(PIN);
        app.click("Me").click("Safe box password").waitFor(BoxTerminalsManageActivity.class);
        app.click("Reset password").click("Verify account: dxxxxo@home.example").waitFor(PsLoginActivity.class);
        // Signing in with a different account returns to the terminals screen with the failure
        // instead of moving on to the set-PIN screen.
        app.type("et_countrycity", "guest@home.example").type("et_login_or_psw_edit", "guest1234").click("Sign in");
        app.waitFor(BoxTerminalsManageActivity.class);
        assertTrue(app.shows("Account check failed"));
        assertTrue(app.shows("Please sign in with account dxxxxo@home.example"));
    }

    // ---- helpers ----

    /** From the home tab: the first entry into the safe box, setting its PIN. */
    void setPin(String pin) {
        // Types the PIN twice, as on the first entry, and expects the main screen back afterwards.
        app.click("Safe box").type("password_edit", pin).type("password_edit_again", pin).click("btn_confirm");
        app.top(MainActivity.class);
    }

    /** From the home tab: into the safe box with its PIN. */
    SafeBoxFileActivity openBox(String pin) {
        // Only one field is typed because a PIN must already exist; it returns the box's file
        // screen once that screen is shown.
        app.click("Safe box").type("password_edit", pin).click("btn_confirm");
        return app.waitFor(SafeBoxFileActivity.class);
    }

    String tip() {
        // Both the set screen and the entry screen report their errors in this one tip view.
        return ((TextView) app.find("tv_tips_pwd_format")).getText().toString();
    }
}
