package com.lenovo.homeedgeserver.model.transfer;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

/**
 * 下载任务
 */
public class DownloadElement extends BaseTransferElement {

    private final OneFile file;
    /**
     * Name of the finished local file; it differs from the source name when that name is taken.
     */
    private String toName;
    private boolean check = true;

    public DownloadElement(OneFile file, String toPath) {
        this.file = file;
        this.srcPath = file.getPath();
        this.toPath = toPath;
        this.size = file.getSize();
        this.toName = file.getName();
        // Same name for the same source, so a resumed download finds its partial file again.
        this.tmpName = "." + file.getName() + "." + Integer.toHexString(srcPath.hashCode()) + ".tmp";
        this.type = 1;
    }

    public OneFile getFile() {
        return file;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getSrcName() {
        return file.getName();
    }

    @Override
    public String getSrcPath() {
        return srcPath;
    }

    @Override
    public boolean isDownload() {
        return true;
    }

    @Override
    public boolean isRecord() {
        return false;
    }
}
