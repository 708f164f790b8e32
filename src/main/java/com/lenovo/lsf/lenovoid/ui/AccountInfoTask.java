/*
 * Loads the signed-in user's profile off the UI thread, then shows and stores its display name.
 * doInBackground fetches an ST for a fixed service id and asks AccountRequest for the overseas or
 * the regular account info, as RegionUtil decides. onPostExecute clears the activity's
 * aliasLoadTask and puts the nickname (regular) or the first name (overseas) into aliasText. It
 * tells the SDK's nickNameListener when that name differs from the activity's stored one, and
 * saves the user id, nickname and first name to prefsStore.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIdSdk;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;

class AccountInfoTask extends AsyncTask<Void, Void, AccountInfo> {

    final AccountInfoActivity activity;

    AccountInfoTask(AccountInfoActivity accountinfoactivity) {
        activity = accountinfoactivity;
    }

    @Override
    protected AccountInfo doInBackground(Void... params) {
        AccountInfo loadAcctinfoByToken = null;
        // The same service id is passed here and to both account info requests below.
        STInfo stinfo = SingleUserAuth.fetchSTInfoForAccount(activity, "accountid.service.example", true);
        if (RegionUtil.isOverseas(activity))
            loadAcctinfoByToken = AccountRequest.getOverseasAccountInfo(activity, "accountid.service.example", stinfo.getSt());
        else
            loadAcctinfoByToken = AccountRequest.getAccountInfo(activity, "accountid.service.example",
                    stinfo.getSt());
        Logger.warn("AccountInfoActivity", loadAcctinfoByToken.toString());

        return loadAcctinfoByToken;
    }

    @Override
    protected void onPostExecute(final AccountInfo loadAcctinfoByToken) {
        activity.aliasLoadTask = null;
        // A finishing activity is left untouched: no view update, no listener call and nothing
        // written to prefsStore.
        if (activity.isFinishing())
            return;
        // A null result, or one with a non-empty error code, skips all updates.
        if ((null != loadAcctinfoByToken) && TextUtils.isEmpty(loadAcctinfoByToken.getErrorCode())) {
            if (!RegionUtil.isOverseas(activity)) {
                if ((!TextUtils.isEmpty(loadAcctinfoByToken.getNickName()))) {
                    activity.aliasText.setText(loadAcctinfoByToken.getNickName());
                    // The listener fires only when the fetched name differs from the stored one:
                    // stored "a" and fetched "b" calls onNickNameChanged("b"). An empty fetched
                    // name changes nothing.
                    if (LenovoIdSdk.getInstance().nickNameListener != null && !activity.nickName.equals(loadAcctinfoByToken.getNickName())) {
                        LenovoIdSdk.getInstance().nickNameListener.onNickNameChanged(loadAcctinfoByToken.getNickName());
                    }
                }
            }
            else {
                if ((!TextUtils.isEmpty(loadAcctinfoByToken.getFirstName()))) {
                    activity.aliasText.setText(loadAcctinfoByToken.getFirstName());
                    // Overseas, the first name is compared with activity.firstName and is still
                    // passed to onNickNameChanged.
                    if (LenovoIdSdk.getInstance().nickNameListener != null && !activity.firstName.equals(loadAcctinfoByToken.getFirstName())) {
                        LenovoIdSdk.getInstance().nickNameListener.onNickNameChanged(loadAcctinfoByToken.getFirstName());
                    }
                }
            }

            String userId = SingleUserAuth.getUserId(activity);
            activity.prefsStore.putString(activity, "Userid", userId);

            // Absent names are stored as empty strings, so an older stored value is overwritten
            // rather than kept.
            activity.prefsStore.putString(activity, "nick_name",
                    TextUtils.isEmpty(loadAcctinfoByToken.getNickName()) ? "" : loadAcctinfoByToken.getNickName());
            activity.prefsStore.putString(activity, "firstname",
                    TextUtils.isEmpty(loadAcctinfoByToken.getFirstName()) ? "" : loadAcctinfoByToken.getFirstName());
            return;
        } else {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
