/*
 * Sends share commands to the device. Both public methods build an argument map, send it as a
 * "share" JSON request to /oneapi/v1/file and report the result to an optional listener. `refuse`
 * sends `quit` and `remove` sends `del`. A reply counts as success only when its "result" flag is
 * true; otherwise the device's error code and message are passed on.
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

public class DeleteShareOneDeviceApi extends BaseOneDeviceApi {
	private static final String TAG = DeleteShareOneDeviceApi.class.getSimpleName();
	
	
	public interface OnRequestListener {

        /**
         * call before HTTP start
         *
         * @param url
         */
        void onStart(String url);

        /**
         * called on HTTP failure
         *
         * @param url
         * @param code
         * @param message
         */
        void onFailure(String url, int code, String message);

        /**
         * called on HTTP success
         *
         * @param url
         */
        void onSuccess(String url);
    }
	   private OnRequestListener listener;
	   
	   public DeleteShareOneDeviceApi(LoginSession session) {
	        super(session);
	    }
	   
	   /**
	    * Asks the device to quit the given shares with the "quit" command. The outcome arrives
	    * only through the listener set by setOnRequestListener.
	    */
	   public void refuse(ArrayList sids) {//拒绝共享
		// http://host/oneapi/v1/file POST
	        // 拒绝共享
		     url = genOneDeviceApiUrl("/oneapi/v1/file");
	        Map<String, Object> args = new HashMap<String, Object>();
	        args.put("cmd", "quit");
	        // When the id list is empty by EmptyUtils' test, no "sids" key is sent and the request
	        // carries only the command.
	        if (!EmptyUtils.isEmpty(sids)) {
	            args.put("sids", sids);
	        }
	        request(args);
	    }
    
	   /**
	    * Same flow as refuse, but with the "del" command.
	    */
	   public void remove(ArrayList sids) {//取消共享
		// http://host/oneapi/v1/file POST
	        // 取消共享
		     url = genOneDeviceApiUrl("/oneapi/v1/file");
	        Map<String, Object> args = new HashMap<String, Object>();
	        args.put("cmd", "del");
	        if (!EmptyUtils.isEmpty(sids)) {
	            args.put("sids", sids);
	        }
	        request(args);
	    }


	   /**
	    * Wraps args in a RequestBody tagged "share" with the session and posts it to the url
	    * field. The callbacks read that field, so it must already hold the endpoint.
	    */
	   private void request(Map<String, Object> args) {
	        RequestBody body = new RequestBody("share", session, args);
	        httpUtils.postJson(url, body, new OnHttpListener<String>() {


				@Override
				public void onFailure(Throwable e, int errorNo, String strMsg) {
					  if (listener != null) listener.onFailure(url, errorNo, strMsg);
				}

			

				@Override
				public void onSuccess(String t) {
					 // With no listener, the reply is not parsed at all.
					 if (listener != null) {
		                    try {
		                        JSONObject jObj = new JSONObject(t);
		                        if (jObj.getBoolean("result")) {//true表示没有错误
		                            listener.onSuccess(url);
		                        } else {
		                            // A false result must carry an "error" object with "code" and
		                            // "msg". If either is missing, the JSONException path below
		                            // reports it instead.
		                            JSONObject jError = jObj.getJSONObject("error");
		                            int errno = jError.getInt("code");
		                            String errmsg = jError.getString("msg");
		                            listener.onFailure(url, errno, errmsg);
		                        }
		                    } catch (JSONException e) {
		                        e.printStackTrace();

		                        // A malformed or incomplete reply becomes ERR_JSON_EXCEPTION with
		                        // a localized message, so the caller always gets exactly one
		                        // failure or success callback.
		                        listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION, context.getResources().getString(R.string.request_error_json_exception));
		                    }
				}
			}
		  });
		  // onStart fires only after postJson has returned, not before the request is handed off.
		  if (listener != null) listener.onStart(url);
	    }
   
	 public void setOnRequestListener(OnRequestListener listener) {
	        this.listener = listener;
	 }

}
