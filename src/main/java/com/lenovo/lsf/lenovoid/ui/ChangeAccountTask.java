/*
 * Submits an account name change to the account server and handles the outcome on the UI thread.
 * onPreExecute disables the confirm button and loads a cached value for the current account.
 * doInBackground builds a form-encoded POST from fields the activity already holds. onPostExecute
 * dismisses the progress dialog, clears updateTask, and then either deletes the cached photo and
 * starts UpdateAccountNameTask or re-enables the button and shows an error.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.HttpException;
import com.lenovo.lsf.lenovoid.resource.HttpMethod;
import com.lenovo.lsf.lenovoid.resource.HttpResponse2;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.utility.DeviceIdentifier;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

import java.io.File;
import java.util.HashMap;

class ChangeAccountTask extends AsyncTask<String, Void, Integer> {
    
    final UpdateAccountNameActivityStepForth activity;
    
    ChangeAccountTask(final UpdateAccountNameActivityStepForth activity) {
        this.activity = activity;
    }
    
    protected Integer doInBackground(final String[] args) {
        final String currentAccount = this.activity.currentAccount;
        final String oldAccountName = this.activity.oldAccountName;
        final String inputPassword = this.activity.inputPassword;
        final String areaCode = StringUtil.getAreaCode();
        final String newAccountName = this.activity.newAccountName;
        final String verifyCode = this.activity.verifyCode;
        final String deviceId = DeviceIdentifier.getDeviceId(this.activity);
        int result;
        // A null device id skips the request entirely and returns -201.
        if (deviceId == null) {
            result = -201;
        }
        else {
            final String locale = DeviceIdentifier.getLocale(this.activity);
            final String userAgent = DeviceIdentifier.getUserAgent(this.activity);
            final String deviceType = DeviceIdentifier.getDeviceType(this.activity);
            final String release = Build.VERSION.RELEASE;
            // The new area code is fixed to +86, while the old one comes from StringUtil.
            final String newAreaCode = "+86";
            // Entries alternate name then value, twelve pairs in all, so index 2k holds a field
            // name and 2k+1 its value. The password is encrypted, and passwordEncryptionType is
            // sent as 1.
            final String[] params = new String[24];
            params[0] = "oaccount";
            params[1] = currentAccount;
            params[2] = "naccount";
            params[3] = newAccountName;
            params[4] = "password";
            params[5] = AccountRequest.encryptPassword(this.activity, inputPassword);
            params[6] = "ncode";
            params[7] = verifyCode;
            params[8] = "oareacode";
            params[9] = areaCode;
            params[10] = "nareacode";
            params[11] = newAreaCode;
            params[12] = "deviceidtype";
            params[13] = deviceType;
            params[14] = "deviceid";
            params[15] = deviceId;
            params[16] = "source";
            params[17] = userAgent;
            params[18] = "lang";
            params[19] = locale;
            params[20] = "osversion";
            params[21] = release;
            params[22] = "passwordEncryptionType";
            params[23] = "1";
            final String serverUrl = ResourceUtil.getServerUrl(this.activity);
            final HashMap hashMap = new HashMap();
            hashMap.put("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse2 response;
            try {
                response = AccountRequest.request(this.activity, HttpMethod.POST, serverUrl, "accounts/1.4/changeAccount", params, hashMap);
            }
            catch (HttpException ex) {
                Logger.logException("LenovoIdServerApi", "changeAccount", ex);
                result = -203;
                return result;
            }
            // Otherwise the server's result code is returned unchanged, and 0 is treated as
            // success below.
            result = AccountRequest.getResultCode(response);
        }
        return result;
    }
    
    protected void onPostExecute(final Integer code) {
        this.activity.progressDialog.dismiss();
        this.activity.updateTask = null;
        if (code == 0) {
            Toast.makeText(this.activity.getBaseContext(), ResourceUtil.findIdentifier(this.activity, "string", "com_lenovo_lsf_string_change_account_success"), Toast.LENGTH_LONG).show();
            try {
                File filesDir;
                // API 21 and newer use the internal files directory, older versions the external
                // one, which can be null when storage is unavailable.
                if (Build.VERSION.SDK_INT >= 21) {
                    filesDir = this.activity.getFilesDir();
                }
                else {
                    filesDir = this.activity.getExternalFilesDir(null);
                }
                if (filesDir != null) {
                    // The photo path is keyed by the account name before the change; for example,
                    // currentAccount user1 gives <filesDir>/.lenovo/user1.jpg.
                    final File photo = new File(filesDir.getPath() + "/.lenovo/" + this.activity.currentAccount + ".jpg");
                    if (photo.isFile()) {
                        photo.delete();
                    }
                }
                else {
                    Logger.error(this.activity.TAG, "path of photo is error");
                }
            }
            catch (Exception ex) {
                Logger.error(this.activity.TAG, "path of photo is error");
            }
            // The confirm button stays unclickable on success; only the failure branches re-enable
            // it.
            new UpdateAccountNameTask(this.activity).execute(new Void[0]);
        }
        else if (code == 101) {
            this.activity.confirmButton.setClickable(true);
            ResourceUtil.showMessage(this.activity, "string_wrong_password");
        }
        else {
            this.activity.confirmButton.setClickable(true);
            // The code is appended to a resource name prefix. For example, 104 looks up
            // com_lenovo_lsf_error_uss_0104 and -203 looks up com_lenovo_lsf_error_uss_0-203. When
            // no positive id comes back, the default error is shown.
            final int messageId = ResourceUtil.findIdentifier(this.activity.getBaseContext(), "string", "com_lenovo_lsf_error_uss_0" + code);
            if (messageId > 0) {
                ResourceUtil.showMessageById(this.activity, messageId);
            }
            else {
                ResourceUtil.showDefaultError(this.activity);
            }
        }
    }
    
    protected void onPreExecute() {
        this.activity.confirmButton.setClickable(false);
        final AccountDataCache cache = AccountDataCache.getInstance();
        // This runs on the UI thread before doInBackground, so oldAccountName is set from the
        // cached TgtData entry before the background thread reads it.
        this.activity.oldAccountName = cache.getValue(this.activity, "TgtData", this.activity.currentAccount);
    }
}
