/*
 * Worker thread that looks up the account's first and last name and hands them to an
 * OnUkiInfoListener. It gets an ST from UserAuthManager.getStData with no listener, so each fetch
 * blocks this thread. It then passes that ST to AccountRequest.queryName. Every path ends in
 * exactly one onResult call, whose UkiInfo carries an error code when something failed.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.net.ProfileResult;

class NameInfoThread extends Thread
{
    private final OnUkiInfoListener listener;
    private final String accountName;
    private final Context context;
    private final UserAuthManager manager;
    NameInfoThread(UserAuthManager userAuthManager,Context ctx, String account, OnUkiInfoListener l)
    {
    	this.manager = userAuthManager;
        this.context = ctx;
        this.accountName = account;
        this.listener = l;
    }

    @Override
    public void run()
    {
        String errorcode = null;
        UkiInfo ukiinfo = new UkiInfo();
        // The first attempt passes isCache false, which allows a cached ST. A successful STInfo
        // whose ST is empty triggers one more call with true to force a fresh ST. A failed first
        // attempt is reported as is, with no retry.
        STInfo ststinfo = manager.getStData(context, accountName,
                false, null, null);
        if(ststinfo.isStinfo())
        {
            String stNumber = ststinfo.getSt();
            if (TextUtils.isEmpty(stNumber))
            {
                ststinfo = manager.getStData(context, accountName,
                        true, null, null);
            }
            if (!ststinfo.isStinfo())
            {
                errorcode = ststinfo.getErrorCode();
                ukiinfo.setErrorcode(errorcode);
            }
            else
            {
                stNumber = ststinfo.getSt();
                if (TextUtils.isEmpty(stNumber))
                {
                    // The success flag is set but there is still no ST after the forced refresh.
                    // This is reported as "USS-C0208" without contacting the server.
                    ukiinfo.setErrorcode("USS-C0208");
                }
                else
                {
                    ProfileResult profileResult = AccountRequest.queryName(context,accountName, stNumber);
                    errorcode = profileResult.getErrorCode();
                    // A server error code takes precedence over any names in the result. The early
                    // return keeps onResult to a single call.
                    if(!TextUtils.isEmpty(errorcode))
                    {
                    	ukiinfo.setErrorcode(errorcode);
                        listener.onResult(ukiinfo);
                        return;
                    }
                    ukiinfo.setFirstName(profileResult.getFirstName());
                    ukiinfo.setLastName(profileResult.getLastName());
                }
            }
        }
        else
        {
        	errorcode = ststinfo.getErrorCode();
            ukiinfo.setErrorcode(errorcode);
        }
        listener.onResult(ukiinfo);
    }

}
