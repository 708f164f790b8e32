/*
 * Wraps either a backup transfer record or a header as one row of a sectioned list built on
 * JSectionEntity. The item constructor stores a BackupTrans and marks the row as not a header. The
 * header constructor sets the title, the control title and two header flags, and leaves
 * backupTrans null.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.homeedgeserver.model.deviceapi.bean.backup.BackupTrans;

public class TransBackupSection extends JSectionEntity {
    private String header;
    /**
     * Final and fixed by whichever constructor runs, so a row never switches between header and
     * item.
     */
    private final boolean isHeader;
    private String ctrlTitle;
    private boolean isRecordHeader = false;
    private boolean isEnableHeaderControl = false;
    private BackupTrans backupTrans;

    /**
     * Item rows leave header and ctrlTitle null and both header flags false.
     */
    public TransBackupSection(BackupTrans transfer) {
        this.backupTrans = transfer;
        isHeader = false;
    }

    public TransBackupSection(boolean isRecordHeader, boolean isEnableHeaderControl, String header, String headerControl) {
        isHeader = true;
        this.header = header;
        this.isRecordHeader = isRecordHeader;
        this.isEnableHeaderControl = isEnableHeaderControl;
        this.ctrlTitle = headerControl;
    }

    public BackupTrans getBackupTrans() {
        return backupTrans;
    }

    public String getCtrlTitle() {
        return ctrlTitle;
    }

    public String getHeader() {
        return header;
    }

    public boolean isEnableHeaderControl() {
        return isEnableHeaderControl;
    }

    /**
     * Answers JSectionEntity's header query from the stored flag.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public boolean isRecordHeader() {
        return isRecordHeader;
    }

}
