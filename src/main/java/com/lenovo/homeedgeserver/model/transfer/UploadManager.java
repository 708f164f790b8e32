/*
 * Singleton queue for ordinary uploads. It inherits its queue handling from UploadBoxManager and
 * overrides only where records live: TransferHistoryDao, filtered by the logged-in user's uid, the
 * device serial number, type 2 and a flag.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;

import java.io.File;

/**
 * 上传管理类（单例）：普通上传队列，队列处理同UploadBoxManager，上传记录保存在TransferHistoryDao中
 */
public class UploadManager extends UploadBoxManager {
    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void clearUpload() {
        // Cancels the queue before deleting the stored records; like the restore below, it needs a
        // logged-in session with user and device info.
        cancel();
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        TransferHistoryDao.clear(loginSession.getUserInfo().getUid().intValue(), loginSession.getDeviceInfo().getSn(), 2, false);
    }

    @Override
    public void initUploadRecord() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        for (TransferHistory history : TransferHistoryDao.all(loginSession.getUserInfo().getUid().intValue(),
                loginSession.getDeviceInfo().getSn(), 2, false)) {
            File localFile = new File(history.getSrcPath());
            // Records whose local file is gone are skipped and left in the store.
            if (localFile.exists()) {
                UploadElement uploadElement = new UploadElement(localFile, history.getToPath());
                // Unlike safe-box downloads, the record id is carried over along with pid and
                // length.
                uploadElement.setId(history.getId());
                uploadElement.setPid(history.getPid());
                uploadElement.setLength(history.getLength());
                enqueue(uploadElement);
            }
        }
    }
}
