package com.lenovo.homeedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lenovo.homeedgeserver.Phone;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.backup.wechat.ScanBackupThread;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The automatic WeChat backup (BackupActivity, behind a safe-box PIN,
 * and WechatSettingActivity) sends new WeChat files to the safe box while it is on; and the WeChat
 * scan's rules.
 */
public class WeChatBackupTest extends BackupTestBase {

    @Test
    public void weChatBackupSendsNewFilesToTheSafeBoxWhileOn() throws Exception {
        Phone.put("tencent/MicroMsg/WeiXin/wx_1.jpg", HOUR_AGO);
        Phone.put("tencent/MicroMsg/Download/report.pdf", HOUR_AGO);
        backupSettings();
        app.tap("btn_auto_backup_wechat").click("layout_backup_wechat");
        app.waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", "secret12").type("password_edit_again", "secret12").click("OK");
        app.waitFor(BackupActivity.class);
        app.click("layout_backup_wechat");
        app.waitFor(WechatSettingActivity.class);
        app.tap("switch_backup_pic");
        awaitOnDevice("safebox\\WeChat\\Pictures\\wx_1.jpg");
        Phone.put("tencent/MicroMsg/WeiXin/wx_2.jpg", 0);
        awaitOnDevice("safebox\\WeChat\\Pictures\\wx_2.jpg");
        assertFalse(onDevice("safebox\\WeChat\\Documents\\report.pdf").exists());

        // Turned off, it leaves new files on the phone.
        app.tap("switch_auto_backup");
        Phone.put("tencent/MicroMsg/WeiXin/wx_3.jpg", 0);
        runFor(3);
        assertFalse(onDevice("safebox\\WeChat\\Pictures\\wx_3.jpg").exists());
    }

    /** Each file goes to the first open kind that takes it, when changed after that kind's last backup. */
    @Test
    public void weChatScanSortsFilesIntoTheOpenKindsSinceTheirLastBackup() throws Exception {
        String download = "tencent/MicroMsg/Download/";
        Phone.put(download + "p.jpg", HOUR_AGO + 1000);
        Phone.put(download + "v.mp4", HOUR_AGO + 2000);
        Phone.put(download + "d.pdf", HOUR_AGO);
        Phone.put(download + "s.mp3", HOUR_AGO + 3000);
        Phone.put(download + "z.zip", HOUR_AGO + 4000);
        Phone.put("Android/data/com.tencent.mm/MicroMsg/0123456789abcdef0123456789/video/c.mp4", HOUR_AGO + 5000);
        ArrayList<String> folders = new ArrayList<>(List.of(Constants.WECHATPATH_WEIXIN, Constants.WECHATPATH_WEIXIN_NEW,
                Constants.WECHATPATH_DOWNLOAD, Constants.WECHATPATH_DOWNLOAD_NEW, Constants.WECHATPATH_WEIXIN_CACHE));
        TreeMap<String, String> sent = new TreeMap<>();
        ScanBackupThread scan = new ScanBackupThread(folders, elements -> {
            for (UploadElement e : elements) {
                sent.put(e.getSrcName(), e.getToPath());
            }
        }, false);
        // pictures, documents (backed up up to d.pdf), others and cached videos on; videos off
        scan.setBackupInfo(true, false, true, true, true);
        scan.setBackupTime(0, 0, HOUR_AGO, 0, 0);
        scan.run();
        assertEquals("{c.mp4=" + Constants.PATH_WECHAT_VIDEO + ", p.jpg=" + Constants.PATH_WECHAT_PIC
                + ", s.mp3=" + Constants.PATH_WECHAT_AUDIO + ", z.zip=" + Constants.PATH_WECHAT_OTHER + "}", sent.toString());
    }
}
