/*
 * Posts a "searchdb" request to the device's /oneapi/v1/file endpoint and hands the parsed,
 * display-ready file list to one registered listener. A caller sets the listener, and optionally
 * path and uuid, before calling search, because search reads those fields when it builds the
 * request map. The HTTP callback reads the JSON envelope. A true "result" yields paging numbers
 * and decorated OneFile entries through onSuccess. A false result, a transport failure or
 * unparsable JSON each reach onFailure instead.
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Files From OneOS Files Server
 */
public class SearchOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = SearchOneDeviceApi.class.getSimpleName();

    /**
     * path and uuid are copied into every search request; uuid starts as an empty string, so "" is
     * sent until setUuid supplies a value.
     */
    private String path = null;
    private String uuid = "";
    private String ftype = null;
    private String pattern = null;
    private String pdate1 = null;
    private String pdate2 = null;

    private OnSearchFileListener listener;

    public SearchOneDeviceApi(LoginSession loginSession) {
        super(loginSession);
        // Stores the login session token in the inherited session field, which search wraps into
        // the RequestBody.
        this.session = loginSession.getSession();
    }

    public interface OnSearchFileListener {
        void onStart(String url);

        void onSuccess(String url, int total, int pages, int page, ArrayList<OneFile> files);

        void onFailure(String url, int errorNo, String errorMsg);
    }

    /**
     * The ftype and client lists go into the map exactly as given, and pattern is also kept in its
     * field. The request asks for order "time_desc" with num set to 200.
     */
    public void search(ArrayList<String> ftype, ArrayList<String> client, String pattern) {
        this.pattern = pattern;
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("path", path);
        map.put("ftype", ftype);
        map.put("client", client);
        map.put("pattern", pattern);
        map.put("order", "time_desc");
        map.put("num", 200);
        // The date bounds travel only as a pair: if either is null or empty, neither is sent.
        if (!EmptyUtils.isEmpty(pdate1) && !EmptyUtils.isEmpty(pdate2)) {
            map.put("pdate1", pdate1);
            map.put("pdate2", pdate2);
        }


        RequestBody body = new RequestBody("searchdb", this.session, map);

        httpUtils.postJson(url, body, new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }

            }

            @Override
            public void onSuccess(String strResult) {
                // With no listener the response is not parsed at all, since nothing would receive
                // the result.
                if (listener != null) {
                    try {
                        JSONObject jobj = new JSONObject(strResult);
                        boolean isSuccess = jobj.getBoolean("result");
                        if (isSuccess) {
                            JSONObject jData = jobj.getJSONObject("data");
                            int total = jData.getInt("total");
                            int page = jData.getInt("page");
                            int pages = jData.getInt("pages");
                            // fileList stays null when "data" has no "files" key, so a listener
                            // must accept a null list as well as an empty one.
                            ArrayList<OneFile> fileList = null;
                            if (jData.has("files")) {
                                Type type = new TypeToken<List<OneFile>>() {
                                }.getType();
                                fileList = GsonUtils.decodeJSON(jData.getString("files"), type);
                                if (!EmptyUtils.isEmpty(fileList)) {
                                    for (OneFile file : fileList) {
                                        String fmtSize;
                                        // Directories get the folder icon and a blank size string.
                                        // Other entries get an icon chosen from their name and a
                                        // size formatted from getSize. Every entry also gets a
                                        // display time derived from its cttime.
                                        if (file.isDirectory()) {
                                            file.setIcon(R.drawable.file_icon_folder);
                                            fmtSize = "";
                                        } else {
                                            file.setIcon(FileUtils.fmtFileIcon(file.getName()));
                                            fmtSize = FileUtils.fmtFileSize(file.getSize());
                                        }
                                        file.setFmtSize(fmtSize);
                                        file.setFmtTime(FileUtils.fmtTimeByZone(file.getCttime()));
                                    }
                                }

                            }


                            // Arguments follow the interface order, which is total, pages, then
                            // page, not the order in which they were read.
                            listener.onSuccess(url, total, pages, page, fileList);
                        } else {
                            JSONObject jError = jobj.getJSONObject("error");
                            int eCode = jError.getInt("code");
                            String eMsg = jError.getString("msg");
                            listener.onFailure(url, eCode, eMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Covers both text that is not JSON and a reply missing any of the
                        // required keys, such as "result", "data", "total" or "error".
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }

            }
        });

        // onStart is invoked only after the request has been handed to httpUtils.postJson, and
        // only if a listener is set.
        if (listener != null) {
            listener.onStart(url);
        }

    }

    public void setOnFileListListener(OnSearchFileListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
