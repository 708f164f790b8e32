package com.lenovo.homeedgeserver.ui.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The phone's download folder: lists what was downloaded; a file is renamed, another deleted. */
public class LocalFilesTest extends AppTest {

    @Test
    public void theDownloadFolderListsItsFilesAndRenamesAndDeletesOne() throws Exception {
        File first = PhoneFiles.write("HomeEdge/Dir10001/Download/first.txt", 100);
        File second = PhoneFiles.write("HomeEdge/Dir10001/Download/second.txt", 200);
        first.setLastModified(second.lastModified() - 60_000);
        byte[] bytes = Files.readAllBytes(second.toPath());
        toMainScreen();
        app.click("Downloads");
        assertTrue(app.shows("first.txt") && app.shows("second.txt"));

        app.click("ibtn_select").click("More").click("Rename").type("et_dialog_input", "third.txt").click("OK");
        assertTrue(app.shows("third.txt"));
        assertFalse(app.shows("second.txt") || second.exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(second.getParentFile(), "third.txt").toPath()));

        app.click("ibtn_select").click("Delete").click("OK");
        assertFalse(app.shows("third.txt"));
        assertTrue(app.shows("first.txt") && first.exists());
        assertFalse(new File(second.getParentFile(), "third.txt").exists());
    }
}
