/*
 * Looks up the signed-in account name and its cached TgtData value, queries the server with both
 * on a background thread, and reduces the reply to one integer; the class is abstract, so a
 * subclass decides what to do with that integer.
 */
package com.lenovo.lsf.lenovoid.userauth.verify;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.UserAccountInfo;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

/**
 * Checks whether the signed-in account is activated: 0 when it is, 180 when not yet, else the
 * number of the server's error code.
 */
public abstract class VerifyTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;

    protected VerifyTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String account = SingleUserAuth.getAccountName(context);
        UserAccountInfo info = AccountRequest.getUserInfo(context, account,
                AccountDataCache.getInstance().getValue(context, "TgtData", account));
        String error = info.getErrorCode();
        if (error == null) {
            return info.isActivated() ? 0 : 180;
        }
        try {
            // Parses the digits after the first hyphen, so "USS-0111" gives 111; without a hyphen
            // indexOf returns -1 and the whole string is parsed.
            return Integer.parseInt(error.substring(error.indexOf('-') + 1));
        } catch (NumberFormatException e) {
            return AccountRequest.FAILURE_CODE;
        }
    }
}
