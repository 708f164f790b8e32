/*
 * Dialog callback that finishes the owning task's activity on positive click, negative click or
 * cancel alike, so any way of leaving the dialog closes that activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.DialogCallback;

class FinishOnActionCallback implements DialogCallback{

	final ActivationPhoneCheckTask owner;

	FinishOnActionCallback(
    		ActivationPhoneCheckTask activationphonechecktask) {
		owner = activationphonechecktask;
    }

    public void onPositiveClick(){
		owner.activity.finish();
    }

    public void onNegativeClick(){
		owner.activity.finish();   	
    }

    public void onCancel(){
		owner.activity.finish();   	
    }
}
