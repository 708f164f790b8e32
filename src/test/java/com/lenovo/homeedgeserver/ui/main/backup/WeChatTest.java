/*
 * Drives the manual WeChat backup screen end to end. It places files on the phone, opens
 * WeChatActivity from the main screen's add menu and checks that files in the WeChat folders are
 * listed while a camera photo is not. It then selects two of them and uploads them. The device
 * paths checked afterwards show pictures landing under backup\Pictures and documents under
 * backup\Documents, and show that a listed but unselected file is not sent.
 */
package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.Phone;
import com.lenovo.homeedgeserver.R;

import org.junit.Test;

/** The manual WeChat backup: WeChatActivity lists the WeChat folders' files and uploads the chosen ones. */
public class WeChatTest extends BackupTestBase {

    @Test
    public void weChatScreenListsTheWeChatFilesAndUploadsTheChosenOnes() throws Exception {
        Phone.put("tencent/MicroMsg/Download/report.pdf", HOUR_AGO);
        Phone.put("tencent/MicroMsg/WeiXin/wx_1.jpg", HOUR_AGO + 1000);
        Phone.put("Pictures/WeiXin/wx_2.jpg", HOUR_AGO + 2000);
        // The camera photo lies outside every WeChat folder, so it must stay off the list.
        Phone.put("DCIM/Camera/IMG_1.jpg", HOUR_AGO);
        toMainScreen();
        app.click("layout_add").click("WeChat");
        app.waitFor(WeChatActivity.class);
        assertTrue(app.shows("report.pdf") && app.shows("wx_1.jpg") && app.shows("wx_2.jpg"));
        assertFalse(app.shows("IMG_1.jpg"));

        // The row is found by climbing from the name's view to the RecyclerView's direct child,
        // whose select button starts select mode; the later plain tap on report.pdf then adds it
        // to the selection.
        View row = app.find("wx_1.jpg");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ibtn_select).performClick();
        app.settle();
        app.click("report.pdf").click("btn_upload_backup_root");
        awaitOnDevice("backup\\Pictures\\wx_1.jpg", "backup\\Documents\\report.pdf");
        // wx_2.jpg was listed but never selected, so it stays off the device.
        assertFalse(onDevice("backup\\Pictures\\wx_2.jpg").exists());
    }
}
