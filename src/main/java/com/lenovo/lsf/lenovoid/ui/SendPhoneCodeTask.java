/*
 * Asks the server to send a login SMS code to the typed phone number and reacts to the status it
 * returns. onPreExecute normalizes the input into currentAccount. doInBackground posts it with the
 * realm, device id, locale and the activity's pendingAccount and pendingSmsCode, returning the
 * body or an error string. onPostExecute clears the task reference and parses the result as JSON.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.HttpException;
import com.lenovo.lsf.lenovoid.resource.HttpMethod;
import com.lenovo.lsf.lenovoid.resource.HttpResponse2;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SendPhoneCodeTask extends AsyncTask<String, Void, String> {
	final PsLoginPhoneCodeActivity activity;

	SendPhoneCodeTask(PsLoginPhoneCodeActivity activity) {
		this.activity=activity;
	}

	protected String doInBackground(String[] params) {
		String response;
		String mobile;
		String realm;
		String deviceId;
		String pendingAccount;
		String pendingSmsCode;
		String language;
		String[] aParams;
		Context localContext = activity.getBaseContext();
		mobile=activity.currentAccount;
		realm="accountrealm.example";
		deviceId=DeviceIdentifier.getDeviceId(localContext);
		pendingAccount=activity.pendingAccount;
		pendingSmsCode=activity.pendingSmsCode;
		language=DeviceIdentifier.getLocale(localContext);
		// Flat name and value pairs: pendingAccount goes out under "t" and pendingSmsCode under
		// "code".
		aParams=new String[]{"mobile", mobile, "realm", realm,"deviceId",deviceId,"t",pendingAccount,"code",pendingSmsCode,"lang",language};
		try {
			HttpResponse2 localHttpResponse = AccountRequest.sendRequest(
					localContext, HttpMethod.POST, ResourceUtil.getBaseUrl(localContext), "accounts1.2/1.4/sendRegLoginClientCode", aParams, null);
			// Only status 200 returns the raw body; any other status returns the error text from
			// getResponseError.
			if (localHttpResponse.statusCode==200){
				response= localHttpResponse.getBody();
			}else{
				response=AccountRequest.getResponseError(localHttpResponse);
			}

		} catch (HttpException e) {
			Logger.logError("LenovoIdServerApi", "getStData", e);
			// This fixed code is not JSON, so onPostExecute ends in the generic error toast.
			response="USS-C0203";
		}
		return response;
	}

	protected void onPostExecute(String result) {
		activity.smsCodeTask = null;
		try {
			
			if (result!=null) {
				JSONObject localJSONObject = new JSONObject(result);
				// A missing status reads as -1 and falls through to the generic toast.
				int status=localJSONObject.optInt("status",-1);
				if(status!=-1){
					if(status==1){
						Logger.logDebug("PsLoginPhoneCodeActivity", "短息发出");
						activity.voiceCodeHelper.dismiss();
						// Cleared so the next request does not resend the values used for this
						// one.
						activity.pendingAccount=null;
						activity.pendingSmsCode=null;
						activity.voiceCodeTimer.start();
						activity.voiceCodeView.setVisibility(View.INVISIBLE);
					}else if(status==10001 ){
						// Status 10001 shows the helper dialog and installs a callback holding
						// this task.
						activity.voiceCodeHelper.show();
						activity.voiceCodeHelper.setCallback(new PsLoginCallback(this));
					} else if (status==10009) {
						ResourceUtil.showToast(activity,"error_phone_detail");
					}else if (status==110002) {
							activity.voiceCodeHelper.showErrorCode(140);
					}else{
						Logger.logDebug("PsLoginPhoneCodeActivity","status:"+status);
						ResourceUtil.showToast(activity, "lenovouser_register_error6");
					}
					// This return skips the generic toast, and it is reached only when a status
					// was present.
					return;	
				}
			}
		} catch (JSONException e1) {
			Logger.logDebug("PsLoginPhoneCodeActivity","result:"+result);
		}
		// Reached for a null result, text that is not JSON, or JSON without a status.
		ResourceUtil.showToast(activity,"lenovouser_register_error6");

	}

	@Override
    protected void onPreExecute(){
        activity.currentAccount=StringUtil.normalize(activity.accountEdit
                .getText().toString().trim());
    }
}
