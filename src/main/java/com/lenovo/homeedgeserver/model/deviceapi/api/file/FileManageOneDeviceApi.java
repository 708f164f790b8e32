/*
 * Sends file actions to the device: attributes, delete, move, rename, and adding or removing
 * stars. Each public method sets the action field, builds its own parameter map and calls
 * doManageFiles, which posts the request and reports back through one listener. A star action goes
 * to the "star" request name and every other action to "manage". A true result returns the raw
 * reply text to onSuccess, a false one forwards the server's error code and message, and an
 * unparsable reply becomes code 5000. Delete refuses an empty selection locally, and move answers
 * an empty selection with a local success, without sending anything.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问设备接口：文件管理（属性、删除、重命名、移动、收藏）
 */

public class FileManageOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = FileManageOneDeviceApi.class.getSimpleName();

    // 接口回调
    private OnFileManageListener listener;
    // 文件管理动作
    private FileManageAction action;

    public FileManageOneDeviceApi(LoginSession sessionInfo) {
        super(sessionInfo);
    }

    public FileManageOneDeviceApi(String ip, String port, String session) {
        super(ip, port, session);
    }

    public interface OnFileManageListener {
        void onStart(String url, FileManageAction action);
        void onSuccess(String url, FileManageAction action, String data);
        void onFailure(String url, FileManageAction action, int errorNo, String errorMsg);
    }

    /**
     * All file actions share this method. The action field must be set before the call. It is
     * captured when the request is sent, so the callbacks report the action this request was sent
     * with.
     */
    private void doManageFiles(Map<String, Object> params) {
        final FileManageAction action = this.action;
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        // Only STAR and CANCEL_STAR pick "star"; ATTR, DELETE, MOVE and RENAME all go to "manage".
        String path = action.equals(FileManageAction.STAR) || action.equals(FileManageAction.CANCEL_STAR) ? "star" : "manage";

        httpUtils.postJson(url, new RequestBody(path, session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) listener.onFailure(url, action, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    try {
                        // 构建Json解析对象
                        JSONObject jsonResponse = new JSONObject(data);
                        // 获取请求结果
                        boolean result = jsonResponse.getBoolean("result");

                        // 操作成功，解析数据，否则返回错误信息
                        if (result) {
                            // The reply is passed on unparsed, so each caller pulls out the fields
                            // its own action needs.
                            listener.onSuccess(url, action, data);
                        } else {
                            JSONObject resError = jsonResponse.getJSONObject("error");
                            int errorNo = resError.getInt("code");
                            String errorMsg = resError.getString("msg");

                            listener.onFailure(url, action, errorNo, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 5000 is the code this method reports when the reply text is not valid
                        // JSON.
                        listener.onFailure(url, action, 5000,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        // onStart follows postJson, so it fires once the request has been handed to the helper.
        if (listener != null) listener.onStart(url, action);
    }

    /**
     * Maps files to their paths in list order; a null or empty list gives an empty list rather
     * than null, which lets delete test the result with isEmpty.
     */
    private ArrayList<String> genPathArray(ArrayList<OneFile> fileList) {
        ArrayList<String> pathArray = new ArrayList<>();
        if (EmptyUtils.isEmpty(fileList)) return pathArray;

        for (OneFile oneFile : fileList) {
            pathArray.add(oneFile.getPath());
        }

        return pathArray;
    }

    // 获取文件属性
    public void attr(OneFile file, boolean showHidden) {
        action = FileManageAction.ATTR;

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "attributes");
        params.put("path", file.getPath());
        // The hidden-files flag is sent as the number 1 or 0, not as a boolean.
        params.put("show_hidden", showHidden ? 1: 0);

        doManageFiles(params);
    }

    // 删除文件（属于文件管理）
    public void delete(ArrayList<OneFile> fileList) {
        ArrayList<String> pathParams = genPathArray(fileList);

        // An empty selection is refused with code 5005 and the delete-refused message, and no
        // request is made.
        if (pathParams.isEmpty()) {
            if (listener != null)
                listener.onFailure(url, action, 5005, getString(R.string.error_delete_refuse));
            return;
        }

        action = FileManageAction.DELETE;
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "delete");
        params.put("path", pathParams);

        doManageFiles(params);
    }

    public void deleteByPath(ArrayList<String> pathParams) {
        // Same refusal as delete, but the caller supplies device paths directly; pathParams itself
        // must not be null, since isEmpty is called on it.
        if (pathParams.isEmpty()) {
            if (listener != null)
                listener.onFailure(url, action, 5005, getString(R.string.error_delete_refuse));
            return;
        }

        action = FileManageAction.DELETE;
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "delete");
        params.put("path", pathParams);

        doManageFiles(params);
    }

    // 移动文件
    public void move(ArrayList<OneFile> fileList, String toDir) {
        action = FileManageAction.MOVE;

        // 选择文件为空，直接提示移动成功
        if (fileList.isEmpty()) {
            if (listener != null) {
                // No request is made here, so a url is built locally for the callback, and the
                // reply text mimics a server success so listeners need no special case.
                String url = genOneDeviceApiUrl("/oneapi/v1/file");
                listener.onSuccess(url, action, "{\"result\":true}");
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "move");
        params.put("path", genPathArray(fileList));
        params.put("todir", toDir);
        // Move always asks the device to overwrite items of the same name in the target folder.
        params.put("overwrite", "1");
        params.put("client", "android");

        doManageFiles(params);
    }

    // 文件重命名
    public void rename(OneFile file, String newName) {
        action = FileManageAction.RENAME;

        String path = file.getPath();

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "rename");
        params.put("path", path);
        params.put("newname", newName);

        doManageFiles(params);
    }

    // 设置文件管理操作回调
    public void setOnFileManageListener(OnFileManageListener listener) {
        this.listener = listener;
    }

    // 收藏和取消收藏
    public void star(FileManageAction action, ArrayList<OneFile> pathList, ArrayList fidList) {
        this.action = action;

        // Every action other than CANCEL_STAR sends "add", so callers should pass STAR or
        // CANCEL_STAR; the same action also selects the "star" request name in doManageFiles.
        String cmd = action == FileManageAction.CANCEL_STAR ? "remove" : "add";

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", cmd);
        if (!EmptyUtils.isEmpty(fidList)) { // 优先以收藏夹ID操作
            params.put("fid", fidList);
        } else if (!EmptyUtils.isEmpty(pathList)) { // 以路径操作收藏
            params.put("path", genPathArray(pathList));
        }
        // If both lists are null or empty, the request still goes out with only the cmd key.
        doManageFiles(params);
    }
}
