/*
 * Requests the share record for one sid from the device's file endpoint and turns the JSON reply
 * into a list of OneFile objects for a listener. A caller builds the object with a session and
 * sid, sets the listener with setOnListListener, then calls list. With no listener the request is
 * still sent but the reply is never parsed. list stores the url, fires onStart and posts a body
 * tagged "share" with cmd "info". The HTTP callback then reports the mapped files, the server's
 * error code and message, or a JSON parse error.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListShareFilesOneDeviceApi extends BaseOneDeviceApi {

    private final static String TAG =  ListShareFilesOneDeviceApi.class.getSimpleName();

    /**
     * Written by each list call and read by the callbacks when they fire, so they report whatever
     * url the latest list call stored.
     */
    private String url;
    private int sid;
    /**
     * Receives all results; when it is null, onSuccess skips parsing and failures are dropped.
     */
    private OnRequestListener onListShareListener;

    /**
     * onStart fires before the request is posted; afterwards the HTTP reply leads to onSuccess or
     * onFailure.
     */
    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<OneFile> files);

        void onFailure(String url, int code, String msg);
    }

    public ListShareFilesOneDeviceApi(LoginSession session, int sid) {
        super(session);
        this.sid = sid;
    }

    /**
     * The mine flag only changes the returned paths: when false each path gets "/.Share"
     * prepended, and when true it is kept as the server sent it.
     */
    public void list(boolean mine) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        if (onListShareListener != null) {
            onListShareListener.onStart(url);
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("cmd", "info");
        maps.put("sid", sid);

        httpUtils.postJson(url, new RequestBody("share", session, maps), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int code, String msg) {
                if (onListShareListener != null) {
                    onListShareListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (onListShareListener != null) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONObject jDat = null;
                        // A missing result, data, files or per-file field throws JSONException and
                        // ends in the catch below, so a partly malformed reply delivers no files
                        // at all.
                        boolean res = jObj.getBoolean("result");
                        if (res) {
                            ArrayList<OneFile> files = new ArrayList<>();
                            jDat = jObj.getJSONObject("data");
                            // A JSON null in files reads back as the text "null" through
                            // getString, so it is treated as an empty list rather than parsed as
                            // an array.
                            if ("null".equals(jDat.getString("files"))) {
                                onListShareListener.onSuccess(url, files);
                            } else {
                                JSONArray jFiles = jDat.getJSONArray("files");
                                if (jFiles.length() == 0 ) {
                                    onListShareListener.onSuccess(url, files);
                                } else {
                                    for (int i = 0; i < jFiles.length(); i++) {
                                        JSONObject jFile = jFiles.getJSONObject(i);
                                        String name = jFile.getString("name");
                                        String fpath = jFile.getString("path");

                                        // For example, a server path "/docs/a.txt" becomes
                                        // "/.Share/docs/a.txt" when mine is false.
                                        if (!mine) {
                                            fpath = "/.Share" + fpath;
                                        }

                                        String type = jFile.getString("type");
                                        String md5 = jFile.getString("md5");
                                        long cttime = jFile.getLong("cttime");
                                        long size = jFile.getLong("size");
                                        int id = jFile.getInt("id");

                                        // Besides the raw fields, each file gets display values
                                        // derived here: fmtTime from cttime, fmtSize from size,
                                        // and an icon chosen from the name.
                                        OneFile file = new OneFile();
                                        file.setName(name);
                                        file.setPath(fpath);
                                        file.setMd5(md5);
                                        file.setCttime(cttime);
                                        file.setFmtTime(FileUtils.fmtTimeByZone(cttime));
                                        file.setSize(size);
                                        file.setFmtSize(FileUtils.fmtFileSize(size));
                                        file.setType(type);
                                        file.setId(id);
                                        file.setIcon(FileUtils.fmtFileIcon(name));
                                        files.add(file);
                                    }
                                    onListShareListener.onSuccess(url, files);
                                }
                            }
                        } else {
                            // When result is false the error object must hold both msg and code;
                            // if either is missing, the catch reports a JSON error instead.
                            String msg = jObj.getJSONObject("error").getString("msg");
                            int code = jObj.getJSONObject("error").getInt("code");
                            onListShareListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any parse failure is reported with ERR_JSON_EXCEPTION and a string
                        // resource message in place of the server text.
                        onListShareListener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
    }

    /**
     * Must be set before list, or onStart is skipped and the reply is not parsed.
     */
    public void setOnListListener(OnRequestListener onListener) {
        this.onListShareListener = onListener;
    }
}
