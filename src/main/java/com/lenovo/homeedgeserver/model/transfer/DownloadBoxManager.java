/*
 * Singleton download queue for safe-box files: it reuses DownloadManager's queue handling and
 * keeps its records in SafeBoxTransferDao, filtered by the logged-in user's uid and the device
 * serial number.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

/**
 * 保险箱下载管理类（单例）：队列处理同DownloadManager，下载记录保存在SafeBoxTransferDao中
 */
public class DownloadBoxManager extends DownloadManager {
    private static final DownloadBoxManager INSTANCE = new DownloadBoxManager();

    public static DownloadBoxManager getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean clearDownload() {
        // Cancels the queued tasks before the stored records are removed; the result is true
        // whatever happens.
        cancel();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // Uses the same uid, serial number, type 1 and flag as initDownloadRecord, so it targets
        // the same records that method restores.
        SafeBoxTransferDao.clear(loginSession.getUserInfo().getUid().intValue(), loginSession.getDeviceInfo().getSn(), 1, false);
        return true;
    }

    @Override
    public void initDownloadRecord() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        for (SafeBoxTrans trans : SafeBoxTransferDao.all(loginSession.getUserInfo().getUid().intValue(),
                loginSession.getDeviceInfo().getSn(), 1, false)) {
            OneFile file = new OneFile();
            file.setPath(trans.getSrcPath());
            file.setName(trans.getName());
            file.setSize(trans.getSize());
            DownloadElement element = new DownloadElement(file, trans.getToPath());
            // The stored length becomes the offset, and the rebuilt element gets the same tmpName
            // as before because DownloadElement derives it from the name and source path. No
            // record id is set, so it stays 0.
            element.setOffset(trans.getLength());
            enqueue(element);
        }
    }

    /**
     * Safe-box records have no status column, so a pause or resume is not stored.
     */
    @Override
    public void setTransStatus(boolean isAll, DownloadElement downLoadElement, int status) {
    }
}
