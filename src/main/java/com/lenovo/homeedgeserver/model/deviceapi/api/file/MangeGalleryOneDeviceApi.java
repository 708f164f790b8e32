/*
 * Adds an item to, or removes one from, the device's typed gallery collections through "typedir"
 * requests to /oneapi/v1/file. add and remove each set url and build a command map, then pass it
 * to the shared request method. That method posts the map and turns the response into
 * OnRequestListener callbacks, so url must be set before request runs, which both public methods
 * do.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MangeGalleryOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = MangeGalleryOneDeviceApi.class.getSimpleName();

    private OnRequestListener listener;

    public MangeGalleryOneDeviceApi(LoginSession session) {
        super(session);
    }

    /**
     * Uses whatever url the caller set beforehand, and reports success with no payload: only the
     * result flag is examined.
     */
    private void request(Map<String, Object> sub) {
        httpUtils.postJson(url, new RequestBody("typedir",
                session, sub), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable cause, int code, String msg) {
                if (listener != null) {
                    listener.onFailure(url, code, msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                // With no listener attached, the response is not parsed.
                if (listener != null) {
                    try {
                        JSONObject oReturn = new JSONObject(json);
                        boolean result = oReturn.getBoolean("result");
                        if (result) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = oReturn.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // onStart fires after the request has been handed to httpUtils, and only when a listener
        // is attached.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * Only the first element of fids is sent; further elements are ignored, and an empty list
     * leaves out the "fid" key entirely.
     */
    public void add(ArrayList fids, String type, String title, String source) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> sub = new HashMap<>();
        sub.put("cmd", "add");
        if (!EmptyUtils.isEmpty(fids)) {
            sub.put("fid", fids.get(0));
        }
        sub.put("ftype", type);
        sub.put("title", title);
        sub.put("source", source);
        // The client is always sent as "android", whatever the caller passes.
        sub.put("client", "android");
        request(sub);
    }

    /**
     * A non-empty id identifies the item on its own, and fid and type are then not sent; only with
     * an empty id are fid and ftype used.
     */
    public void remove(String id, int fid, String type) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> sub = new HashMap<>();
        sub.put("cmd", "remove");
        if (EmptyUtils.isEmpty(id)) {
            sub.put("fid", fid);
            sub.put("ftype", type);
        } else {
            sub.put("id", id);
        }
        request(sub);
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks carry the url of the request that produced them.
     */
    public interface OnRequestListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }
}
