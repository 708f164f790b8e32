/*
 * Loads the account's extra info on a background thread using an ST for the fixed realm, then
 * applies it on the account info screen. onPostExecute clears the activity's guardLoadTask, and
 * when the info arrived without an error it sets the global area code and, outside overseas
 * regions, may open the account binding screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.UserExtraInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class UserExtraInfoTask extends AsyncTask<Void, Void, UserExtraInfo> {
    final AccountInfoActivity activity;

    UserExtraInfoTask(AccountInfoActivity accountInfoActivity) {
        this.activity = accountInfoActivity;
    }

    public UserExtraInfo doInBackground(Void... voidArr) {
        return AccountRequest.getUserExtraInfo(this.activity, "lenovoid_example.lenovo.com", SingleUserAuth.fetchSTInfoForAccount(this.activity, "lenovoid_example.lenovo.com", true).getSt());
    }

    public void onPostExecute(UserExtraInfo extraInfo) {
        String areaCode;
        this.activity.guardLoadTask = null;
        if (extraInfo != null) {
            Logger.info("AccountInfoActivity", "userExtraInfo:" + extraInfo.toString());
            // A null result or one carrying an error leaves the area code and the screen
            // unchanged.
            if (extraInfo.getError() == null) {
                if (!RegionUtil.isOverseas(this.activity)) {
                    // Only account type 2 launches PreAccountBindingActivity, passing the
                    // third-party name, half name and app key with request code 8.
                    if ("2".equals(extraInfo.getAccountType())) {
                        Intent intent = new Intent(this.activity, PreAccountBindingActivity.class);
                        intent.putExtra("rid", "lenovoid_example.lenovo.com");
                        intent.putExtra("thirdPartyName", extraInfo.getThirdPartyName());
                        intent.putExtra("halfName", extraInfo.getHalfName());
                        intent.putExtra("appkey", extraInfo.getAppKey());
                        this.activity.startActivityForResult(intent, 8);
                    }
                    // Outside overseas regions the area code is always +86 whether or not binding
                    // was started; overseas it comes from the server reply.
                    areaCode = "+86";
                } else {
                    areaCode = extraInfo.getAreaCode();
                }
                StringUtil.setAreaCode(areaCode);
            }
        }
    }

    public void onPreExecute() {
    }
}
