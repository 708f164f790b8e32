/*
 * Click handler for the second registration step: it ignores clicks while the activity is
 * processing, submits the registration when the network is available and otherwise shows a network
 * error.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

class RegistByPhoneSecondStepClickListener implements
        View.OnClickListener {

    final RegistByPhoneActivitySecondStep activity;

    RegistByPhoneSecondStepClickListener(
    		RegistByPhoneActivitySecondStep registByPhoneActivitySecondStep) {
        this.activity=registByPhoneActivitySecondStep;
    }
    public void onClick(View v) {
        if(activity.isProcessing()){
            return;
        }
        if(ResourceUtil.isNetworkAvailable(activity)){
        	RegistByPhoneActivitySecondStep.submitRegistration(activity);
        }else{
            ResourceUtil.showNetworkError(activity);
        }
    }
}
