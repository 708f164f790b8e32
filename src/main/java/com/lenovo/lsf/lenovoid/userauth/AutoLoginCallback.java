package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;

/** Hands the ticket of an SSO sign-in on to the caller's listener, on the UI thread for activities. */
class AutoLoginCallback implements OnSTInfoListener {
    private final Context context;
    private final OnSTInfoListener listener;

    AutoLoginCallback(Context context, OnSTInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onFinished(STInfo stInfo) {
        SingleUserAuth.deliverResult(context, listener, stInfo);
    }
}
