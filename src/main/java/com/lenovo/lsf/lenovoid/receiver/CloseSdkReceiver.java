/*
 * Finishes the activity it was built with whenever any broadcast arrives, logging that activity's
 * class name first when debug logging is on.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.utility.Logger;

public class CloseSdkReceiver extends BroadcastReceiver {
	private Activity activity;
	
	public CloseSdkReceiver(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		// A null activity makes the receiver do nothing.
		if (activity!=null) {
			String log = "closed:"+activity.getLocalClassName();
			if(Logger.debugEnabled){
				Logger.debug("lenovoID", log);
			}
			activity.finish();
		}
	}

}
