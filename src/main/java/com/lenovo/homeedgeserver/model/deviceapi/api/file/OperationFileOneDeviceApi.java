/*
 * Fetches one page of files for a tag through an "operation" request with cmd "file" and passes
 * them, with paging totals, to OnRecentListListener. The page size is fixed per instance by the
 * constructor, and each list(page, tag) call posts a new request. The Gson-decoded entries are
 * stripped of folders and given icon, size and time text before delivery. Failures, whether from
 * transport, a false result or bad JSON, all reach onFailure.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationFileOneDeviceApi extends BaseOneDeviceApi {
    private static String TAG = OperationFileOneDeviceApi.class.getSimpleName();

    private OnRecentListListener listener;
    /**
     * Page size sent as "num" with every request from this instance.
     */
    private final int num;

    public OperationFileOneDeviceApi(LoginSession loginSession, int num) {
        super(loginSession);
        this.session = loginSession.getSession();
        this.num = num;
    }

    public void list(int page, String tag) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> submitData = new HashMap<>();
        // The page number goes out as a string, while num is sent as an int.
        submitData.put("page", String.valueOf(page));
        submitData.put("cmd", "file");
        submitData.put("tag", tag);
        submitData.put("num", num);
        httpUtils.postJson(url, new RequestBody("operation", session, submitData), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable cause, int code, String msg) {
                // Transport failures are logged before the listener, if any, is told.
                Log.e(TAG, "Response Data: ErrorNo=" + code + " ; ErrorMsg=" + msg);
                if (listener != null) {
                    listener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                if (listener != null) {
                    try {
                        JSONObject oReturn = new JSONObject(json);
                        boolean result = oReturn.getBoolean("result");
                        if (result) {
                            // Stays null, with total, page count and current page at 0, when the
                            // response has no "data" key.
                            ArrayList<OneFile> fileList = null;
                            int total = 0;
                            int numsPerPage = 0;
                            int currPage = 0;
                            if (oReturn.has("data")) {
                                JSONObject oData = oReturn.getJSONObject("data");
                                // total, page and pages are required once data is present;
                                // numsPerPage is taken from the "pages" key.
                                total = oData.getInt("total");
                                currPage = oData.getInt("page");
                                numsPerPage = oData.getInt("pages");
                                Type type = new TypeToken<List<OneFile>>() {
                                }.getType();
                                // Files are decoded with Gson from the JSON text of "files", so
                                // entries here do not need every field that the strict parsing in
                                // ListDirOneDeviceApi requires.
                                fileList = GsonUtils.decodeJSON(oData.getString("files"), type);
                                if (!EmptyUtils.isEmpty(fileList)) {
                                    // An explicit iterator lets entries be removed during the loop
                                    // without a ConcurrentModificationException.
                                    Iterator<OneFile> it = fileList.iterator();
                                    while (it.hasNext()) {
                                        OneFile oneFile = it.next();
                                        if (oneFile.isDirectory()) { // 只显示文件
                                            it.remove();
                                        } else {
                                            oneFile.setIcon(FileUtils.fmtFileIcon(oneFile.getName()));
                                            oneFile.setFmtSize(FileUtils.fmtFileSize(oneFile.getSize()));
                                            // Display time here is always the creation time.
                                            oneFile.setFmtTime(FileUtils.fmtTimeByZone(oneFile.getCttime()));
                                        }
                                    }
                                }
                            }
                            // fileList may be null or contain fewer entries than the page size
                            // once folders are removed.
                            listener.onSuccess(url, total, numsPerPage, currPage, fileList);
                        } else {
                            JSONObject error = oReturn.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures map to the shared JSON-exception code and a localized
                        // message.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // onStart fires after the post call returns, and only when a listener is attached.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnRecentListListener(OnRecentListListener listener) {
        this.listener = listener;
    }

    public interface OnRecentListListener {
        void onStart(String url);

        void onSuccess(String url, int total, int numsPerPage, int currPage, ArrayList<OneFile> fileList);

        void onFailure(String url, int code, String msg);
    }
}
