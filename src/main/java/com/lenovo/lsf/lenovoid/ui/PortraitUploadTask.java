/*
 * Uploads a new avatar. The activity base64-encodes the bitmap, which is posted form-encoded with
 * the device id, device type, ST and realm to the uki upload path on the configured server. The
 * reply is parsed into an UploadResult, and failures become USS error codes in that result rather
 * than exceptions. onPostExecute either starts a background save of a successful result or shows
 * an error toast and reloads the cached portrait.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.HttpException;
import com.lenovo.lsf.lenovoid.resource.HttpMethod;
import com.lenovo.lsf.lenovoid.resource.HttpResponse2;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.resource.UploadResult;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;

import java.util.HashMap;
import java.util.Map;

class PortraitUploadTask extends AsyncTask<Bitmap,Void,UploadResult>
{
  PortraitUploadTask(AccountInfoActivity activity)
  {
    this.activity=activity;
  }
  protected void onPreExecute()
  {
    ProgressDialogUtil.showProgress(activity,
        ResourceUtil.findResourceId(activity,"string","com_lenovo_lsf_string_setting_uki_info"));
  }
  @Override
  protected UploadResult doInBackground(Bitmap[] params)
  {
    // This stays null when the bitmap cannot be encoded; onPostExecute then shows the
    // psauthen_error8 toast.
    UploadResult result=null;
    Logger.info("AccountInfoActivity","setPortrait");
    STInfo stInfo=SingleUserAuth.fetchSTInfoForAccount(activity,"accounts.example",true);
    Bitmap bitmap=params[0];
    String photodata=activity.bitmapToBase64(bitmap);
    if(photodata!=null)
    {
      String st=stInfo.getSt();

      UploadResult uploadResult=new UploadResult();

      String deviceId=DeviceIdentifier.getDeviceId(activity);

      // Without a device id no request is sent and USS-C0201 is reported.
      if(deviceId==null)
      {
        uploadResult.setError("USS-C0201");
        result=uploadResult;
      }
      else
      {
        String deviceType=DeviceIdentifier.getDeviceType(activity);
        try
        {
          String server=ResourceUtil.getServerUrl(activity);
          Map<String,String> headers=new HashMap<>();
          headers.put("Content-Type","application/x-www-form-urlencoded");
          // Names and values alternate in one flat array.
          String[] params2={
              "deviceidtype",deviceType,
              "deviceid",deviceId,
              "lpsust",st,
              "realm","accounts.example",
              "imagedata",photodata
          };
          HttpResponse2 response=AccountRequest.sendRequest(activity,HttpMethod.POST,server,
              "uki/1.0/uploadjhtml",params2,headers);
          // Only status 200 is parsed; any other status uses the server's error text, or USS-C0200
          // when that text is empty.
          if(response.statusCode==200)
          {
            AccountRequest.parseUploadResult(response,uploadResult);
            result=uploadResult;
          }
          else
          {
            String error=AccountRequest.extractError(response);
            uploadResult.setError(TextUtils.isEmpty(error)?"USS-C0200":error);
            result=uploadResult;
          }

        }
        catch(HttpException ex)
        {
          // Transport failures map to USS-C0203 and parse failures to USS-C0200, so an attempted
          // request always yields a result object.
          uploadResult.setError("USS-C0203");
          result=uploadResult;
        }
        catch(ParseException ex)
        {
          uploadResult.setError("USS-C0200");
          result=uploadResult;
        }
      }

    }
    return result;
  }
  
  protected void onPostExecute(UploadResult result){
    activity.avatarUploadTask=null;
    // When the activity is finishing nothing else runs, including dismissal of the progress
    // dialog.
    if (!activity.isFinishing()) {
      ProgressDialogUtil.dismissProgress();

      Logger.info("AccountInfoActivity", "save");

      if (result == null) {
        String msg = activity.getString(ResourceUtil.getResourceId(activity, "string", "psauthen_error8"));
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
      } else {
        // Success hands off to a save runnable and returns, so loadCachePortrait runs only on the
        // failure paths.
        if (TextUtils.isEmpty(result.getError())) {
          new Thread(new  AccountInfoPhotoSaveRunnable(this, result)).start();
          return;
        }
        String photoError = result.getError();
        Logger.info("AccountInfoActivity", "photoError=" + photoError);
        String msg;
        // Drops the first five characters, so USS-C0203 is resolved as C0203.
        photoError = photoError.substring(5);
        if (photoError != null) {
          msg = ErrorManager.getInstance().resolveErrorMessage(activity, photoError);
          Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
      }

      activity.loadCachePortrait();
    }
  }

  final AccountInfoActivity activity;
}
