/*
 * AsyncTask that deletes or renames phone files off the main thread and reports the start and the
 * result to a listener on the main thread. doInBackground chooses the work by action. Delete runs
 * DeleteFileApi on each file; rename runs RenameFileApi on the first file only. The rename error
 * text reaches onComplete through the message field.
 */
package com.lenovo.homeedgeserver.model.phone;

import android.os.AsyncTask;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.homeedgeserver.model.phone.api.RenameFileApi;

import java.util.ArrayList;

/**
 * 在后台删除或重命名手机本地文件（重命名只针对第一个文件）
 */
public class LocalFileManageTask extends AsyncTask<Integer, Void, Boolean> {
    private final ArrayList<LocalFile> fileList;
    private final FileManageAction action;
    private final String newName;
    private final OnLocalFileManageListener listener;
    private String message = null;

    public LocalFileManageTask(ArrayList<LocalFile> fileList, FileManageAction action, String newName, OnLocalFileManageListener listener) {
        this.fileList = fileList;
        this.action = action;
        this.newName = newName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(action);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        if (action == FileManageAction.DELETE) {
            boolean success = true;
            DeleteFileApi deleteFileApi = new DeleteFileApi();
            for (LocalFile file : fileList) {
                // &= does not short-circuit: every file is still tried after a failure, and one
                // failure makes the whole result false.
                success &= deleteFileApi.delete(file.getFile());
            }
            return success;
        } else if (action == FileManageAction.RENAME) {
            // An empty list throws here; the message is null on success, so its nullness is the
            // result.
            message = new RenameFileApi().renameFile(fileList.get(0).getFile(), newName);
            return message == null;
        }
        // Any other action does nothing and reports failure with a null message.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onComplete(success, action, message);
    }

    public interface OnLocalFileManageListener {
        void onStart(FileManageAction action);

        void onComplete(boolean success, FileManageAction action, String message);
    }
}
