/*
 * Adapts an OnAuthenListener to the OnSTInfoListener callback that SingleUserAuth's asynchronous
 * ST fetch expects. It forwards the success flag together with either the ST or the error code. A
 * null listener silently drops the result.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;

class AuthenListenerAdapter implements OnSTInfoListener
{
    private final OnAuthenListener authListener; 
    AuthenListenerAdapter(UserAuthManager userAuthManager, OnAuthenListener listener)
    {
        this.authListener = listener;
    }

    @Override
    public void onFinished(STInfo stInfo)
    {
        String st = null;
        if(stInfo.isStinfo())
        {
        	st = stInfo.getSt();
        }
        else
        {
        	st = stInfo.getErrorCode();
        }
        if(authListener!=null)
        {
        	authListener.onFinished(stInfo.isStinfo(), st);
        }
    }
    
}
