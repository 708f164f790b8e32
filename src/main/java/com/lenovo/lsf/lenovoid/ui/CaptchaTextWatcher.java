/*
 * Moves phone registration to its third step as soon as the captcha field holds exactly six
 * characters after trimming. It passes the normalized account, rid, captcha, the activity's
 * password and the app package name, and waits for a result under request code 1.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.lsf.lenovoid.utility.StringUtil;

class CaptchaTextWatcher implements TextWatcher {
    
    final RegistByPhoneActivitySecondStep activity;
    
    CaptchaTextWatcher(final RegistByPhoneActivitySecondStep activity) {
        this.activity = activity;
    }
    
    public void afterTextChanged(final Editable editable) {
    }
    
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // This fires on every change that leaves six characters, so deleting a character and
        // retyping it launches the third step again.
        if (!"".equals(charSequence.toString()) && this.activity.captchaEdit.getText().toString().trim().length() == 6) {
            final Intent intent = new Intent(this.activity, RegistByPhoneActivityThirdStep.class);
            intent.putExtra("current_account", StringUtil.normalizeAccount(this.activity.accountEdit.getText().toString().trim()));
            intent.putExtra("rid", this.activity.rid);
            intent.putExtra("captcha", this.activity.captchaEdit.getText().toString().trim());
            intent.putExtra("pwd", this.activity.password);
            intent.putExtra("appPackageName", this.activity.appPackageName);
            this.activity.startActivityForResult(intent, 1);
        }
    }
}
