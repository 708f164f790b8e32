/*
 * Builds a "list" request for the device's /oneapi/v1/file endpoint and turns the returned entries
 * into OneFile objects for display. A caller chooses the target through a constructor, either one
 * path string or a list of paths. The setters adjust order, area, clients and type filtering, and
 * then one of the list overloads is called; every overload ends in list(String), which assembles
 * the request map from the current field values. Outcomes reach OnFileListListener: onStart once
 * the request has been handed to httpUtils, then either onSuccess with the filtered list or
 * onFailure with a code and message.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDirOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = ListDirOneDeviceApi.class.getSimpleName();

    private OnFileListListener listener;
    private String path = null;
    /**
     * Paths copied in by the list constructor; they are sent only when the path field is empty.
     */
    private ArrayList pathList = new ArrayList();
    private ArrayList clientList = new ArrayList();
    /**
     * Remembered across calls, so list() repeats the type of the previous list(String) call, or
     * "all" before any such call.
     */
    private String type = "all";
    private String order = "name_asc";
    private int area = 0;
    /**
     * While true, ftype goes out as the plain type string; setDirType(false) switches to the array
     * form built in list(String).
     */
    private boolean isDirType = true;
    /**
     * Page size; the default 0 keeps "page" and "num" out of the request.
     */
    private int pageNum = 0;
    private int page = 0;
    /**
     * Read from the user settings once, at construction; a later change to that setting does not
     * reach an existing instance.
     */
    private boolean showAllFiles;

    /**
     * Single-path form; the path takes precedence over any list when the request is built.
     */
    public ListDirOneDeviceApi(LoginSession loginSession, String path) {
        super(loginSession);
        this.session = loginSession.getSession();
        this.path = path;
        showAllFiles = loginSession.getUserSettings().getShowHiddenFiles();
    }

    /**
     * The path field stays null with this constructor, so the request sends the list under
     * "path", as the other file commands do, and onSuccess receives null as its path.
     */
    public ListDirOneDeviceApi(LoginSession loginSession, ArrayList pathList) {
        super(loginSession);
        this.session = loginSession.getSession();
        // Copies the entries, so later changes to the caller's list do not reach this instance.
        this.pathList.addAll(pathList);
        showAllFiles = loginSession.getUserSettings().getShowHiddenFiles();
    }


    public void setOnFileListListener(OnFileListListener listener) {
        this.listener = listener;
    }

    public void list() {
        list(type);
    }

    /**
     * page and pageNum stay in the fields, so later list() or list(String) calls keep requesting
     * the same page.
     */
    public void list(int page, int pageNum, String type) {
        this.page = page;
        this.pageNum = pageNum;
        list(type);
    }

    /**
     * Stores the type in the field and rebuilds url each time, so the url handed to callbacks
     * always matches this request.
     */
    public void list(String type) {
        this.type = type;
        url = genOneDeviceApiUrl("/oneapi/v1/file");


        Map<String, Object> sub = new HashMap<>();
        sub.put("area", area);
        sub.put("client", clientList);
        // Precedence: a non-empty path string wins; otherwise a non-empty pathList is sent;
        // otherwise "". For example, path null with pathList ["/a","/b"] sends the array, and both
        // empty sends "".
        sub.put("path", !EmptyUtils.isEmpty(path) ? path : pathList.isEmpty() ? "" : pathList);
        // With isDirType false and a type such as "video", ftype becomes ["dir","video"], so
        // folders come back together with the filtered files.
        if (!isDirType && !"all".equalsIgnoreCase(type)) {
            ArrayList ftype = new ArrayList();
            ftype.add("dir");
            // "doc" expands into several document types. The local type is reassigned to "ppt" so
            // that the shared add below appends it, which gives
            // ["dir","txt","doc","xls","pdf","ppt"]; the field still holds "doc".
            if ("doc".equals(type)) {
                ftype.add("txt");
                ftype.add("doc");
                ftype.add("xls");
                ftype.add("pdf");
                type = "ppt";
            }
            ftype.add(type);
            sub.put("ftype", ftype);
        } else {
            // Sends the field value, which is the original type even for "doc".
            sub.put("ftype", this.type);
        }
        // Paging keys are added only when a positive page size has been set; for example, list(2,
        // 50, "all") sends page 2 and num 50.
        if (pageNum > 0) {
            sub.put("page", page);
            sub.put("num", pageNum);
        }
        // Lowercased at send time, so setOrder("NAME_DESC") goes out as "name_desc".
        sub.put("order", order.toLowerCase());
        sub.put("show_hidden", showAllFiles ? 1 : 0);
        httpUtils.postJson(url, new RequestBody("list", session, sub), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable cause, int code, String msg) {
                if (listener != null) {
                    listener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                // With no listener attached, the response is not parsed at all.
                if (listener != null) {
                    try {
                        JSONObject oReturn = new JSONObject(json);
                        boolean result = oReturn.getBoolean("result");
                        if (result) {
                            ArrayList<OneFile> fileList = new ArrayList<>();
                            ArrayList<OneFile> files = new ArrayList<>();
                            if (oReturn.has("data")) {
                                JSONObject oData = oReturn.getJSONObject("data");
                                JSONArray aFiles = oData.getJSONArray("files");
                                if (aFiles.length() != 0) {
                                    for (int index = 0; index < aFiles.length(); index++) {
                                        JSONObject oFile = aFiles.getJSONObject(index);

                                        // Every key is read with a strict getter, so one entry
                                        // that lacks any of these fields turns the whole response
                                        // into the JSON-exception failure below.
                                        int id = oFile.getInt("id");
                                        String uid = oFile.getString("uid");
                                        String uuid = oFile.getString("uuid");
                                        String name = oFile.getString("name");
                                        String path = oFile.getString("path");
                                        String ftype = oFile.getString("type");
                                        long size = oFile.getLong("size");
                                        int hidden = oFile.getInt("hidden");
                                        String md5 = oFile.getString("md5");
                                        int duration = oFile.getInt("duration");
                                        long cttime = oFile.getLong("cttime");
                                        long modtime = oFile.getLong("modtime");
                                        long uptime = oFile.getLong("uptime");
                                        long stTime = oFile.getLong("sttime");
                                        int star = oFile.getInt("star");
                                        int udelete = oFile.getInt("udelete");
                                        String srcdir = oFile.getString("srcdir");
                                        int fdelete = oFile.getInt("fdelete");


                                        OneFile oneFile = new OneFile(id, uid, uuid, path, name, ftype, size, hidden, md5, duration, cttime, modtime, uptime, stTime, star, srcdir, udelete, fdelete);

                                        files.add(oneFile);
                                    }
                                    // A second pass over the parsed entries adds display data,
                                    // then decides which entries the caller receives.
                                    for (OneFile oneFile : files) {
                                        int icon = 0;
                                        String fmtSize = "";
                                        // Folders get the folder icon and an empty size string;
                                        // files get an icon chosen from the name and a formatted
                                        // size.
                                        if (oneFile.isDirectory()) {
                                            icon = R.drawable.file_icon_folder;
                                        } else {
                                            icon = FileUtils.fmtFileIcon(oneFile.getName());
                                            fmtSize = FileUtils.fmtFileSize(oneFile.getSize());
                                        }
                                        oneFile.setIcon(icon);
                                        oneFile.setFmtSize(fmtSize);
                                        // Entries for which isPcShare() holds show their
                                        // modification time; all others show their creation time.
                                        oneFile.setFmtTime(oneFile.isPcShare() ? FileUtils.fmtTimeByZone(oneFile.getModtime()) : FileUtils.fmtTimeByZone(oneFile.getCttime()));
                                        // Names starting with "~$" and entries whose delete flag
                                        // is non-zero are dropped after formatting, so the
                                        // returned list can be shorter than the response array.
                                        if (!oneFile.getName().startsWith("~$") && oneFile.getFileDelete() == 0) {
                                            fileList.add(oneFile);
                                        }
                                    }

                                }
                            }
                            // The path here is the instance field, not the per-entry local inside
                            // the loop. fileList is an empty list, never null, when the response
                            // has no data or no files.
                            listener.onSuccess(url, path, fileList);
                        } else {
                            // A false result must carry an error object with code and msg; if
                            // either is missing, the catch below reports the JSON failure instead.
                            JSONObject error = oReturn.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures are reported through onFailure with the shared
                        // JSON-exception code and a localized message, so callers handle them like
                        // server errors.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // onStart is called after postJson returns, and only if a listener is already attached at
        // that point.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * Takes effect on the next list call.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setArea(int area) {
        this.area = area;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes afterwards show up in later
     * requests.
     */
    public void setClientList(ArrayList<String> clientList) {
        this.clientList = clientList;
    }

    public void setDirType(boolean dirType) {
        isDirType = dirType;
    }

    public interface OnFileListListener {
        void onStart(String url);

        void onSuccess(String url, String path, ArrayList<OneFile> fileList);

        void onFailure(String url, int code, String msg);
    }

}
