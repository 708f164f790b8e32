/*
 * Builds a read-only transfer entry from a stored row, either a SafeBoxTrans or a TransferHistory,
 * by copying id, name, paths, size, length and time into the shared BaseTransferElement fields.
 * The download flag is worked out once at construction from the row's type through
 * TransferHistoryDao.isDownload. isRecord always returns true, unlike UploadElement, which reports
 * false.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;

public class TransferRecord extends BaseTransferElement {

    private String name;
    private boolean isDownload;

    /**
     * Size here is the stored value, not read from a file, so it reflects the row even if the
     * local file has since changed.
     */
    public TransferRecord(SafeBoxTrans trans) {
        this.id = trans.getId();
        this.name = trans.getName();
        this.srcPath = trans.getSrcPath();
        this.toPath = trans.getToPath();
        this.size = trans.getSize();
        this.length = trans.getLength();
        this.time = trans.getTime();

        isDownload = TransferHistoryDao.isDownload(trans.getType());
    }

    public TransferRecord(TransferHistory history) {
        this.id = history.getId();
        this.name = history.getName();
        this.srcPath = history.getSrcPath();
        this.toPath = history.getToPath();
        this.size = history.getSize();
        this.length = history.getLength();
        this.time = history.getTime();

        isDownload = TransferHistoryDao.isDownload(history.getType());
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public String getSrcName() {
        return this.name;
    }

    @Override
    public String getSrcPath() {
        return this.srcPath;
    }

    @Override
    public boolean isDownload() {
        return isDownload;
    }

    @Override
    public boolean isRecord() {
        return true;
    }
}
