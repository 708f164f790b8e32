/*
 * Runs a password login off the UI thread for the login activity. onPreExecute captures the start
 * time, trimmed user name, raw password and account type, and shows a progress dialog.
 * doInBackground calls LoginManager.login. On a non-USS code, while loginCheckTask is not
 * cancelled, it fetches ST info for requestId when one is set, cancels and clears loginCheckTask,
 * and reports through handleLoginResult. onPostExecute turns USS codes into an error message.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ProgressDialogUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class LoginTask extends AsyncTask<String,Void,String>
{
  LoginTask(PsLoginActivity activity)
  {
    this.activity=activity;
  }
  protected void onPreExecute()
  {
    startTime=System.currentTimeMillis();
    // The edit views are read here on the UI thread; only the user name is trimmed, while the
    // password is taken exactly as typed.
    userName=activity.accountEdit.getText().toString().trim();
    password=activity.passwordEdit.getText().toString();
    loginType= StringUtil.getAccountType(userName);
    ProgressDialogUtil.showProgress(activity,ResourceUtil.getResourceId(activity,"string","lenovouser_login_progess"));
  }
  @Override
  protected String doInBackground(String[] params){
   loginResult=
        LoginManager.login(activity,userName,password,loginType,false,PsLoginActivity.requestId);
    String code=loginResult.getErrorCode();
    STInfo stInfo;
    // A code starting with USS marks failure; anything else counts as success, but only if the
    // companion loginCheckTask has not been cancelled meanwhile.
    if(!code.substring(0, 3).equalsIgnoreCase("USS")&&!activity.loginCheckTask.isCancelled()) { //判断登录是否成功
      Logger.verbose("PsLoginActivity","Login success !");
      long cost= System.currentTimeMillis()- startTime;
      Logger.debug("PsLoginActivity","loginTime:"+ cost);
      
      // With a requestId, the login token is exchanged for ST info bound to the caller's package
      // and signature; without one, a successful STInfo is built locally.
      if(!TextUtils.isEmpty(PsLoginActivity.requestId)){
        AccountDataCache.getInstance().putValue(activity,"UserName",userName); 
        stInfo = LoginManager.requestStInfo(activity, PsLoginActivity.requestId,loginResult.getSt(),
            activity.callPackageName,activity.appPackageName,activity.appSign);
        ProgressDialogUtil.dismissProgress();
        
        // On ST failure the outcome is reported as false, yet the returned code is non-USS, so
        // onPostExecute adds no further message.
        if(!stInfo.isStinfo()){      
          Logger.info("PsLoginActivity","st failed:"
              +stInfo.getErrorCode());
          activity.loginCheckTask.cancel(true);
          activity.loginCheckTask=null;
          activity.handleLoginResult(false,stInfo);

          return code;
        }

        Logger.debug("PsLoginActivity","stTime:"+ (System.currentTimeMillis()-startTime));
        AccountDataCache.getInstance().saveAccount(activity,"LenovoUser","UserName",
            userName,SsoUserAuth.getAccountByName(activity,userName));
        activity.loginCheckTask.cancel(true);
       activity.loginCheckTask=null;

      }else{
        ProgressDialogUtil.dismissProgress();
        activity.loginCheckTask.cancel(true);
        activity.loginCheckTask=null;
        stInfo=SsoUserAuth.makeStInfo(true,null,null);
      }
      activity.handleLoginResult(true,stInfo);

    }
    // Failure codes come back unchanged for onPostExecute to display.
    return code;
  }
  @Override
  protected void onPostExecute(String code){
    ProgressDialogUtil.dismissProgress();
    activity.loginCheckTask=null;  
    String msgName;
    // The first three characters are compared ignoring case, so "uss-0101" also counts as a
    // failure.
    if(!code.regionMatches(true,0,"USS",0,3)){
      return;
    }
    // Codes are compared ignoring case; any failure code not listed gets the network-failure message.
    if(code.equalsIgnoreCase("USS-0100")){
      msgName="lenovouser_login_error7";
    }else if(code.equalsIgnoreCase("USS-0101")){
      msgName="lenovouser_login_error2";
    }else if(code.equalsIgnoreCase("USS-0103")){
      msgName="lenovouser_login_error1";
    }else if(code.equalsIgnoreCase("USS-0151")){
      msgName="lenovouser_login_error6";
    }else if(code.equalsIgnoreCase("USS-0111")){
      msgName="lenovouser_login_error8";
    }else if(code.equalsIgnoreCase("USS-0105")){
      msgName="lenovouser_login_error3";
    }else if(code.equalsIgnoreCase("USS-0110")){
      msgName="lenovouser_onekey_imeiinvalid";
    }else if (code.equalsIgnoreCase("USS-C0250")){
      msgName = "webview_ssl_invalid";
    }else{
      msgName="lenovouser_login_networkfailure";
    }
    ResourceUtil.showErrorMessage(activity,msgName);
  }

  long startTime;
  String userName;
  String password;
  ApiResult loginResult;
  int loginType;
  final PsLoginActivity activity;
}
