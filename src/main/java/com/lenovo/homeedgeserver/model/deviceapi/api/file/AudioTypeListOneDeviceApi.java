/*
 * Fetches album groupings of audio files from the device; each entry gives an artist, an album
 * name and a count. The uuid and stype filters are set through setters and copied into the request
 * by list(), so set them first; if a setter is never called, its field's initial empty string is
 * sent. The response callback turns the "data" array into AudioDbType beans and delivers them to
 * the listener registered with setOnAudioTypeListListener.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.util.Log;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.AudioDbType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioTypeListOneDeviceApi extends BaseOneDeviceApi {
    private static final String TAG = "AudioTypeListOneDeviceApi";
    private OnAudioTypeListListener listener;
    /**
     * The initial value means the request always carries a uuid key, even when setUuid was never
     * called; stype behaves the same way.
     */
    private String uuid = "";
    private String stype = "";

    public AudioTypeListOneDeviceApi(LoginSession session) {
        super(session);
        this.session = session.getSession();
    }

    /**
     * Posts an "albums" request. The current uuid and stype values are read at this moment, so
     * later setter calls affect only the next list().
     */
    public void list() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("stype", stype);
        httpUtils.postJson(url, new RequestBody("albums", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                Log.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + message);
                if (listener != null) {
                    listener.onFailure(url, errorNo, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        boolean result = responseObject.getBoolean("result");
                        if (result) {
                            // The list is created before "data" is read, so an empty array gives
                            // an empty list in onSuccess, never null.
                            ArrayList<AudioDbType> dbTypes = new ArrayList<>();
                            // getJSONArray throws when "data" is missing or not an array, so such
                            // a reply becomes a JSON-error failure instead of a success.
                            JSONArray dataArray = responseObject.getJSONArray("data");
                            // Entries are added in array order; e.g. a two-element array yields
                            // two AudioDbType objects in the same order.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                String artist = object.getString("artist");
                                String albumName = object.getString("album_name");
                                // Every element needs artist, album_name and count. One missing
                                // field throws and discards the whole list, so onSuccess never
                                // receives a partial result.
                                int count = object.getInt("count");
                                AudioDbType audioDbType = new AudioDbType(artist, albumName, count);
                                dbTypes.add(audioDbType);
                            }
                            listener.onSuccess(url, dbTypes);
                        } else {
                            JSONObject errorObject = responseObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            String errorMsg = errorObject.getString("msg");
                            listener.onFailure(url, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors map to ERR_JSON_EXCEPTION with a message from resources.
                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }
        });
        // Fires after postJson has been handed the request.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnAudioTypeListListener(OnAudioTypeListListener listener) {
        this.listener = listener;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public interface OnAudioTypeListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<AudioDbType> dbTypes);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
