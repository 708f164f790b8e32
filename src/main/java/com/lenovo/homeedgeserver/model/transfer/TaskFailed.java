/*
 * Holds one entry of a task's "failed" JSON array, and Gson maps errno, path and errmsg onto these
 * fields. OtherTransferElement keeps a list of these entries, one for each path that failed.
 */
package com.lenovo.homeedgeserver.model.transfer;

import com.google.gson.annotations.SerializedName;

public class TaskFailed {

    /**
     * failed : [{
     *   "errno": 错误码,
     *   "path": "路径",
     *   "errmsg":"错误码内容"
     * }]
     */
    @SerializedName("errno")
    private int errno;
    @SerializedName("path")
    private String path;
    @SerializedName("errmsg")
    private String errMsg;

    /**
     * Lets code build an entry by hand; Gson creates instances without calling it.
     */
    public TaskFailed(int errno, String path, String errMsg) {
        this.errno = errno;
        this.path = path;
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrno() {
        return errno;
    }

    public String getPath() {
        return path;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
