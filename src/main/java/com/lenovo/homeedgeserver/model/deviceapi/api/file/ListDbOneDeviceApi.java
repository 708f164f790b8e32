/*
 * Asks the device's file database for one page of files of a given type, filtered by the settings
 * held in this object's fields. A caller creates it with a file type, sets filters such as path,
 * order, times, duration, album, artist or document extensions through the setters, sets a
 * listener, then calls list with a page number. list builds the "listdb" request from those
 * fields, leaving out the path and any time bound that is unset. On a true result it decodes the
 * page's files and fills in each one's icon, display size and display time before calling
 * onSuccess with the totals. Error replies and unparsable replies go to onFailure.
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
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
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
 * 访问设备接口：自带数据库提供数据查询文件列表
 */

public class ListDbOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = ListDbOneDeviceApi.class.getSimpleName();

    // 文件接口类型
    private OneFileType type;

    // 回调接口
    private OnFileDBListListener listener;

    // 请求参数
    private int pageNum = 100; // 分页大小 默认加载100条
    /**
     * When null or empty, no "dir" key is sent, so the query is not limited to one folder.
     */
    private String path = null; // 文件路径参数 默认null
    private String order = "cttime_desc"; // 文件排序参数 默认cttime_desc
    private String uuid = "";
    private String artist = "";
    private String albumName = "";
    /**
     * Read only when the type's server name is "doc"; setDocumentType appends to it and nothing in
     * this class removes entries.
     */
    private ArrayList<String> documentType = new ArrayList<>();
    private ArrayList areaList = new ArrayList();

    // 查询的开始结束时间
    private long sttime_start = 0;
    /**
     * Each start and end time is sent only when above zero, so 0 leaves that side of the range
     * open.
     */
    private long sttime_end = 0;
    private long cttime_start = 0;
    private long cttime_end = 0;
    private long duration_start = 0;
    private long duration_end = 0;
    /**
     * Sent as the "client" value; list rebuilds it on every call with "android" and "ios".
     */
    private ArrayList<String> mClientList = new ArrayList<>();

    public ListDbOneDeviceApi(LoginSession sessionInfo, OneFileType type) {
        super(sessionInfo);
        this.session = sessionInfo.getSession();
        this.type = type;
    }

    public interface OnFileDBListListener {
        void onStart(String url);

        void onSuccess(String url, OneFileType type, int total, int pages, int currentPage, ArrayList<OneFile> fileList);

        void onFailure(String url, int errorNo, String strMsg);
    }

    public void list(int currentPage) {
        // Clearing first keeps repeated list calls from adding the same two entries again.
        mClientList.clear();
        mClientList.add("android");
        mClientList.add("ios");
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        Map<String, Object> params = new HashMap<>();
        params.put("order", order.toLowerCase()); // | 统一转成小写
        params.put("uuid", uuid);

        // page is the page asked for; num is the page size, 100 unless setPageNum or list(int,
        // int) changed it.
        params.put("page", currentPage);
        params.put("num", pageNum);
        params.put("album_name", albumName);
        params.put("artist", artist);
        params.put("client", mClientList);
        Object fileType;
        // The "doc" type sends a list of extensions instead of one type name. When the list is
        // empty, five defaults are sent for that call only.
        if (OneFileType.getServerTypeName(type).equals("doc")) {
            fileType = documentType;
            if (documentType == null || documentType.isEmpty()) {
                ArrayList<String> defaultTypes = new ArrayList<>();
                defaultTypes.add("txt");
                defaultTypes.add("doc");
                defaultTypes.add("xls");
                defaultTypes.add("pdf");
                defaultTypes.add("ppt");
                fileType = defaultTypes;
            }

        } else {
            // Every other type sends its single server type name as a string.
            fileType = OneFileType.getServerTypeName(type);
        }
        params.put("ftype", fileType);
        if (!EmptyUtils.isEmpty(path)) { // 文件路径参数为空时不加入此参数
            params.put("dir", path);
        }
        if (sttime_start > 0) {
            params.put("sttime_start", sttime_start);
        }
        if (sttime_end > 0) {
            params.put("sttime_end", sttime_end);
        }
        if (cttime_start > 0) {
            params.put("cttime_start", cttime_start);
        }
        if (cttime_end > 0) {
            params.put("cttime_end", cttime_end);
        }

        // Duration bounds go out as a pair: with start 0 and end 60 both keys are sent, the 0
        // included; only when both are 0 is neither sent.
        if (duration_start != 0 || duration_end != 0) {
            params.put("duration_start", duration_start);
            params.put("duration_end", duration_end);
        }

        httpUtils.postJson(url, new RequestBody("listdb", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) listener.onFailure(url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    try {
                        // 构建Json解析对象
                        JSONObject jsonResponse = new JSONObject(data);
                        // 获取请求结果
                        boolean result = jsonResponse.getBoolean("result");

                        // 请求成功
                        if (result) {
                            // If the reply has no data object, onSuccess still fires with zero
                            // totals and a null file list.
                            int total = 0;
                            int pages = 0;
                            int currentPage = 0;
                            List<OneFile> fileList = null;

                            // 解析数据
                            if (jsonResponse.has("data")) {
                                JSONObject jsonData = jsonResponse.getJSONObject("data");
                                total = jsonData.getInt("total");
                                pages = jsonData.getInt("pages");
                                currentPage = jsonData.getInt("page");

                                Type listType = new TypeToken<List<OneFile>>() {}.getType();
                                // The files array is read as a JSON string and decoded by Gson
                                // into OneFile objects.
                                fileList = (ArrayList<OneFile>) GsonUtils.decodeJSON(jsonData.getString("files"), listType);

                                if (!EmptyUtils.isEmpty(fileList)) {
                                    for (OneFile oneFile : fileList) {
                                        // 设置文件图标
                                        String fmtSize = "";
                                        // Folders get the folder icon and an empty size string;
                                        // files get an icon picked from their name and a formatted
                                        // size.
                                        if (oneFile.isDirectory()) {
                                            oneFile.setIcon(R.drawable.file_icon_folder);
                                        } else {
                                            oneFile.setIcon(FileUtils.fmtFileIcon(oneFile.getName()));
                                            fmtSize = FileUtils.fmtFileSize(oneFile.getSize());
                                        }

                                        // 设置文件格式化大小和修改时间
                                        oneFile.setFmtSize(fmtSize);
                                        // Display time comes from cttime for files and folders
                                        // alike.
                                        oneFile.setFmtTime(FileUtils.fmtTimeByZone(oneFile.getCttime()));
                                    }
                                }
                            }
                            // 返回请求成功的数据
                            listener.onSuccess(url, type, total, pages, currentPage, (ArrayList<OneFile>) fileList);
                        } else {
                            JSONObject error = jsonResponse.getJSONObject("error");
                            int errorNo = error.getInt("code");
                            String errorMsg = error.getString("msg");
                            listener.onFailure(url, errorNo, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });

        if (listener != null) listener.onStart(url);
    }

    public void list(int currentPage, int getSize) {
        if (getSize > 0) {
            // The new page size is (getSize + 1) * 100 and stays for later calls: getSize 2 gives
            // 300 rows per page, while 0 or less leaves the current size as it is.
            setPageNum((getSize + 1) * 100);
        }
        list(currentPage);
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAreaList(ArrayList areaList) {
        // Appends to the existing list rather than replacing it.
        this.areaList.addAll(areaList);
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Pass 0 for either bound to leave it out of the request.
     */
    public void setCtTime(long start, long end) {
        this.cttime_start = start;
        this.cttime_end = end;
    }

    public void setDocumentType(ArrayList documentType) {
        // This appends too, so repeated calls add up.
        this.documentType.addAll(documentType);
    }

    /**
     * A 0 here is still sent when the other bound is non-zero.
     */
    public void setDuration(long start, long end) {
        this.duration_start = start;
        this.duration_end = end;
    }

    public void setOnFileListListener(OnFileDBListListener listener) {
        this.listener = listener;
    }

    public void setOrder(String order) {
        // Lowercased when sent, so "CTTIME_DESC" and "cttime_desc" give the same request.
        this.order = order;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Pass 0 for either bound to leave it out of the request.
     */
    public void setStTime(long start, long end) {
        this.sttime_start = start;
        this.sttime_end = end;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
