/*
 * Looks up the account's real-name verification status off the UI thread and updates the account
 * info screen. doInBackground fetches an STInfo for a fixed account string and passes its st to
 * AccountRequest.getRealNameStatus. onPostExecute clears safeInfoLoadTask and drops the result
 * when the activity is finishing or the status is null. Otherwise it sets isRealnameAuthed and the
 * real-name views from the status flag.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;

class RealNameCheckTask extends AsyncTask<Void, String, String> {
    final AccountInfoActivity activity;

    RealNameCheckTask(AccountInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void[] args) {
        STInfo stInfo = SingleUserAuth.fetchSTInfoForAccount(this.activity, "lenovoid_example.lenovo.com", true);
        return AccountRequest.getRealNameStatus(this.activity, "lenovoid_example.lenovo.com", stInfo.getSt());
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared before the early returns, so it is null whichever way this method exits.
        this.activity.safeInfoLoadTask = null;
        if(this.activity.isFinishing()) {
            return;
        }

        if(result == null) {
            return;
        }

        Logger.info("AccountInfoActivity", result);
        // Status is "<flag>[_<details>]": "-1" not verified, "1" verified
        String[] parts = result.split("_");
        if("-1".equalsIgnoreCase(parts[0])) {
            this.activity.isRealnameAuthed = false;
            this.activity.realnameLayout.setVisibility(View.VISIBLE);
        }
        else if("1".equalsIgnoreCase(parts[0])) {
            this.activity.isRealnameAuthed = true;
            // E.g. "1_x" splits into two parts and shows the row marked finished with the arrow
            // hidden, while a bare "1" hides the row; flags other than "-1" and "1" change
            // nothing.
            if(parts.length > 1) {
                this.activity.realnameLayout.setVisibility(View.VISIBLE);
                this.activity.nextArrowImage.setVisibility(View.INVISIBLE);
                this.activity.realnameStateText.setText(ResourceUtil.getResourceId(this.activity, "string", "realname_finish"));
            }
            else {
                this.activity.realnameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
