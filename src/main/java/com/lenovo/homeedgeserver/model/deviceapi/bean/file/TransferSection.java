/*
 * Wraps either a transfer element or a header as one row of a sectioned list built on
 * JSectionEntity. The item constructor stores a BaseTransferElement and records whether it belongs
 * to a backup task. The header constructor sets the title, the control title and two header flags,
 * and leaves transferElement null.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.lenovo.homeedgeserver.model.transfer.BaseTransferElement;

public class TransferSection extends JSectionEntity {
    private String header;
    /**
     * Final and fixed by whichever constructor runs, so a row never changes kind after it is
     * built.
     */
    private final boolean isHeader;
    private String ctrlTitle;
    private boolean isRecordHeader = false;
    private boolean isEnableHeaderControl = false;
    private BaseTransferElement transferElement;
    /**
     * Set only through the item constructor; header rows always keep false.
     */
    private boolean isBackupTask = false;

    /**
     * Item rows leave header and ctrlTitle null and both header flags false.
     */
    public TransferSection(BaseTransferElement transferElement, boolean isBackupTask) {
        this.transferElement = transferElement;
        isHeader = false;
        this.isBackupTask = isBackupTask;
    }

    public TransferSection(boolean isRecordHeader, boolean isEnableHeaderControl, String header, String headerControl) {
        this.header = header;
        isHeader = true;
        this.isRecordHeader = isRecordHeader;
        this.isEnableHeaderControl = isEnableHeaderControl;
        this.ctrlTitle = headerControl;
    }

    public String getCtrlTitle() {
        return ctrlTitle;
    }

    public String getHeader() {
        return header;
    }

    public BaseTransferElement getTransferElement() {
        return transferElement;
    }

    public boolean isBackupTask() {
        return isBackupTask;
    }

    public boolean isEnableHeaderControl() {
        return isEnableHeaderControl;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public boolean isRecordHeader() {
        return isRecordHeader;
    }

}
