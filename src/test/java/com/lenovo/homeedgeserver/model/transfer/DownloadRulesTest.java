/*
 * Reads the seeded device's holiday plan and writes a small menu file beside it, then downloads
 * the plan twice from the Family share on Wi-Fi. It checks that both copies match the device's
 * bytes, the second under a "_1" name. Last, it deletes the menu on the device after it was listed
 * and expects the Transfers screen to report the download as failed with "File not found".
 */
package com.lenovo.homeedgeserver.model.transfer;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A download whose name is taken on the phone gets a numbered name; one whose file left the device fails and says so. */
public class DownloadRulesTest extends AppTest {

    @Test
    public void aTakenNameIsNumberedAndAMissingFileFails() throws Exception {
        // Kept so each downloaded copy can be compared byte for byte with the device's own file.
        byte[] plan = Files.readAllBytes(onDevice("Family\\holiday-plan.txt").toPath());
        Files.write(onDevice("Family\\menu.txt").toPath(), "soup".getBytes());
        PhoneFiles.onWifi();
        toMainScreen();
        File folder = new File(LoginManage.getInstance().getLoginSession().getDownloadPath());
        app.click("PC share").click("Family");

        // Pass 0 waits for one file starting "holiday-plan" and pass 1 for two, so the second
        // download must add a file rather than overwrite the first.
        for (int i = 0; i < 2; i++) {
            app.click("ibtn_select").click("Download");
            // The lambda can't capture the loop counter i, which changes, so each pass gives it
            // this fixed copy.
            int copies = i + 1;
            until(app, () -> folder.list((dir, name) -> name.startsWith("holiday-plan")).length == copies);
        }
        assertArrayEquals(plan, Files.readAllBytes(new File(folder, "holiday-plan.txt").toPath()));
        assertArrayEquals(plan, Files.readAllBytes(new File(folder, "holiday-plan_1.txt").toPath()));

        // The file leaves the device while the folder still lists it, so the download asks for a
        // name the device no longer holds.
        assertTrue(onDevice("Family\\menu.txt").delete());
        app.longClick("menu.txt").click("Download").back().back();
        app.click("Transfers").click("Download");
        until(app, () -> app.shows("Download failed"));
        assertTrue(app.shows("File not found"));
    }
}
