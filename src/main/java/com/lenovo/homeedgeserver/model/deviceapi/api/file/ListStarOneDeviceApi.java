/*
 * Fetches one page of the "star" file list from the device's file endpoint. It hands the decoded
 * OneFile list, with the server's current page and page count, to a listener. The page number is
 * fixed at construction, and each request asks for up to num entries with cmd "list". After
 * setOnListStarListener, list stores the url, fires onStart and posts the request. The reply is
 * decoded with Gson, and each entry gets display fields and a star flag of 1; errors arrive
 * through onFailure as the server's code and message or as a JSON parse error.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListStarOneDeviceApi extends BaseOneDeviceApi {
    private final static String TAG = "ListStarOneDeviceApi";
    /**
     * Page index sent as "page"; it is only set in the constructor, so fetching another page needs
     * a new instance.
     */
    private int page;
    /**
     * Page size requested with every call, fixed at 100 with no setter.
     */
    private int num = 100;
    private OnListStarListener onListStarListener;
    private String url;

    public interface OnListStarListener {
        void onStart(String url);
        /**
         * curPage and maxPage are the page and pages values from the reply, not the page that was
         * requested.
         */
        void onSuccess(String url, int curPage, int maxPage, ArrayList<OneFile> files);
        void onFailure(String url, int code, String msg);
    }

    public ListStarOneDeviceApi(LoginSession session, int page) {
        super(session);
        this.page = page;
    }

    public void list() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> maps = new HashMap<>();
        maps.put("page", page);
        maps.put("num", num);
        maps.put("cmd", "list");

        if (onListStarListener != null) {
            onListStarListener.onStart(url);
        }

        httpUtils.postJson(url, new RequestBody("star", session, maps), new OnHttpListener<String>() {

            @Override
            public void onFailure(Throwable e, int code, String msg) {
                if (onListStarListener != null) {
                    onListStarListener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // Logs the whole raw reply before any parsing, even when no listener is set.
                Log.d(TAG, "result = " + result);
                if (onListStarListener != null) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONObject jDat = null;
                        boolean res = jObj.getBoolean("result");
                        if (res) {
                            jDat = jObj.getJSONObject("data");
                            // total, pages and page must all be present; a missing one throws
                            // JSONException and the whole page is reported as a failure.
                            int total = jDat.getInt("total");
                            int pages = jDat.getInt("pages");
                            int curpage = jDat.getInt("page");
                            // The anonymous TypeToken subclass keeps the ArrayList<OneFile>
                            // element type, so Gson can build OneFile objects rather than generic
                            // maps.
                            Type listType = new TypeToken<ArrayList<OneFile>>(){}.getType();
                            ArrayList<OneFile> files = new ArrayList<>();
                            ArrayList<OneFile> allFiles = (ArrayList<OneFile>) GsonUtils.decodeJSON(jDat.getString("files"), listType);
                            // If the decoded list is empty, the listener still gets onSuccess with
                            // an empty list and the page numbers.
                            if (!EmptyUtils.isEmpty(allFiles)) {
                                for (OneFile file : allFiles) {
                                    // Directories show the folder icon and a blank size instead of
                                    // a formatted byte count.
                                    if (file.isDirectory()) {
                                        file.setIcon(R.drawable.file_icon_folder);
                                        file.setFmtSize("");
                                        // Only entries under the two USB disk path prefixes whose
                                        // name starts with USBDISK are renamed; replace swaps
                                        // every occurrence, so "USBDISK1" becomes the shown
                                        // literal followed by "1".
                                        if (file.getPath().startsWith("public/USBDISK") ||
                                                file.getPath().startsWith("/sata/usbdisk/USBDISK")) {
                                            if (file.getName().startsWith("USBDISK")) {
                                                file.setName(file.getName().replace("USBDISK", "U盘"));
                                            }
                                        }
                                    } else {
                                        // Regular files get an icon chosen from the name and a
                                        // size formatted from the byte count.
                                        file.setIcon(FileUtils.fmtFileIcon(file.getName()));
                                        file.setFmtSize(FileUtils.fmtFileSize(file.getSize()));
                                    }
                                    file.setFmtTime(FileUtils.fmtTimeByZone(file.getCttime()));
                                    // Every entry from this list is marked with star 1, whatever
                                    // the reply held.
                                    file.setStar(1);
                                    files.add(file);
                                }
                            }
                            onListStarListener.onSuccess(url, curpage, pages, files);
                        } else {
                            // A false result reads msg and code from the error object; if either
                            // is missing, the catch below reports a JSON error.
                            String msg = jObj.getJSONObject("error").getString("msg");
                            int code = jObj.getJSONObject("error").getInt("code");
                            onListStarListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        onListStarListener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Set before list, otherwise onStart is skipped and the reply is logged but not parsed.
     */
    public void setOnListStarListener(OnListStarListener onListStarListener) {
        this.onListStarListener = onListStarListener;
    }
}
