/*
 * Worker thread that collects the account's alias, gender and avatar into one UkiInfo for an
 * OnUkiInfoListener. It fetches an ST synchronously through UserAuthManager.getStData and queries
 * the profile with it. It then queries the avatar with the same ST and stops at the first error
 * code. Each path ends in exactly one onResult call, with the error code set whenever a step
 * failed.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.net.ProfileResult;
import com.lenovo.lsf.lenovoid.resource.UploadResult;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class ProfileInfoThread extends Thread
{
    private final String accountName;
    private final OnUkiInfoListener listener;
    private final Context context;
    private final UserAuthManager manager;
    ProfileInfoThread(UserAuthManager userAuthManager,Context ctx, String account, OnUkiInfoListener l)
    {
        this.manager = userAuthManager;
    	this.context = ctx;
        this.accountName = account;
        this.listener = l;
    }

    @Override
    public void run()
    {
        // A failed first fetch, which may reuse a cached ST, is retried once with isCache true to
        // force a fresh ST. If that also fails, the result is "USS-C1000".
        STInfo ststinfo = manager.getStData(context, accountName,
                false, null, null);
        if (!ststinfo.isStinfo())
        {
            ststinfo = manager.getStData(context, accountName,
                    true, null, null);
        }
        UkiInfo ukiinfo = new UkiInfo();
        if (ststinfo.isStinfo())
        { 
            //query profile
            String errorCode = null;
            ProfileResult profileResult = AccountRequest.queryProfile(context, accountName, ststinfo.getSt());
            errorCode = profileResult.getErrorCode();
            if(!TextUtils.isEmpty(errorCode))
            {
                // Only "USS-0540" earns a second try: a fresh ST is fetched and the profile is
                // queried again. That new ST is also the one the avatar query below uses. Any
                // other error code, or a failing retry, is returned immediately.
                if("USS-0540".equalsIgnoreCase(errorCode))
                {
                    ststinfo = manager.getStData(context, accountName,
                            true, null, null);
                    if (ststinfo.isStinfo())
                    {
                        profileResult = AccountRequest.queryProfile(context, accountName, ststinfo.getSt());
                        errorCode = profileResult.getErrorCode();
                        if(!TextUtils.isEmpty(errorCode))
                        {
                        	ukiinfo.setErrorcode(errorCode);
                            listener.onResult(ukiinfo);
                            return;
                        }
                    }
                    else
                    {
                    	ukiinfo.setErrorcode("USS-C1000");
                        listener.onResult(ukiinfo);
                        return;
                    }
                }
                else
                {
                	ukiinfo.setErrorcode(errorCode);
                    listener.onResult(ukiinfo);
                    return;
                }
            }
            //"st is invalid" or profileResult ok
            UploadResult uploadResult = AccountRequest.queryAvatar(context, accountName, ststinfo.getSt());
            errorCode = uploadResult.getErrorCode();
            if(!TextUtils.isEmpty(errorCode))
            {
            	ukiinfo.setErrorcode(errorCode);
            	listener.onResult(ukiinfo);
            	return;
            }
            // Fields are copied only after both queries have succeeded, so the listener never sees
            // alias or gender from a failed run.
            ukiinfo.setAlias(profileResult.getAlias());
            ukiinfo.setGender(profileResult.getGender());
            Bitmap b = null;
            String imagePath = uploadResult.getImagePath();
            // The avatar is optional. With no image path, or a null bitmap from loadBitmap, the
            // result has no avatar and still no error code.
            if (!TextUtils.isEmpty(imagePath))
            {
                b = StringUtil.loadBitmap(imagePath);
            }
            if(null != b)
            {
            	ukiinfo.setAvatar(b);
            }
        }
        else
        {
        	ukiinfo.setErrorcode("USS-C1000");
        }
        listener.onResult(ukiinfo);
    }
}
