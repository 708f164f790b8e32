/*
 * Checks the documents list order and where that order is stored. shown reads names directly from
 * the activity's mFileList. stored reads the order type saved for the logged-in user's uid through
 * UserSettingDao. The first Name choice flips the opening order and Size starts ascending, then
 * turns descending on a second tap. Reopening Documents lists the files in the stored order.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.document;

import static org.junit.Assert.assertEquals;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.bean.UserSettings;
import com.lenovo.homeedgeserver.db.dao.UserSettingDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileOrderType;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Documents are listed in the order chosen, which is kept in the user's settings. */
public class DocDbTest extends AppTest {

    /**
     * The open DocDbActivity; it is assigned again when Documents is reopened, so shown reads the
     * new instance.
     */
    private DocDbActivity docs;

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (OneFile file : docs.mFileList) {
            names.add(file.getName());
        }
        return names;
    }

    private FileOrderType stored() {
        UserSettings settings = LoginManage.getInstance().getLoginSession().getUserSettings();
        // Reads the value saved in the settings table rather than the session's copy, to prove
        // that the choice was written.
        return FileOrderType.getType(UserSettingDao.getSettings(settings.getUid()).getFileOrderType());
    }

    @Test
    public void documentsAreListedInTheChosenOrderAndTheChoiceIsStored() {
        toMainScreen();
        docs = app.click("Documents").waitFor(DocDbActivity.class);
        assertEquals(List.of("manual.pdf", "notes.txt"), shown());

        app.click("ibtn_sort").click("Name");
        assertEquals(List.of("notes.txt", "manual.pdf"), shown());
        // The first Name choice is saved as NAME_DESC.
        assertEquals(FileOrderType.NAME_DESC, stored());

        // Another key starts ascending; the same key again turns it around.
        app.click("ibtn_sort").click("Size");
        assertEquals(List.of("notes.txt", "manual.pdf"), shown());
        app.click("ibtn_sort").click("Size");
        assertEquals(List.of("manual.pdf", "notes.txt"), shown());
        // The second Size tap is saved as SIZE_DESC.
        assertEquals(FileOrderType.SIZE_DESC, stored());

        app.back();
        docs = app.click("Documents").waitFor(DocDbActivity.class);
        // The reopened list follows the stored SIZE_DESC order, with the larger manual.pdf first.
        assertEquals(List.of("manual.pdf", "notes.txt"), shown());
    }
}
