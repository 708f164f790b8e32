package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.ClickableColorSpan;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.SetBeanReader;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;

/**
 * Base of the SDK's screens: the deployment settings, the account-authenticator result (the
 * sign-in screen hands it to AccountManager), and lookups by resource name.
 */
public class BaseActivity extends AccountAuthenticatorActivity {
    LenovoSetBean lenovoSetBean;
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lenovoSetBean = SetBeanReader.readSetBean(this);
    }

    /** A sign-in screen left open after an account has signed in has nothing more to do. */
    boolean shouldFinish() {
        return UserAuthManager.getInstance().getLoginStatus(this) == LOGIN_STATUS.ONLINE;
    }

    int getDrawableId(String name) {
        return ResourceUtil.getIdentifier(this, "drawable", name);
    }

    /** A click within a second of the last accepted one. */
    boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Offers the code by voice: a link after the "no code?" text opens the tip, whose answer goes to the callback. */
    void offerVoiceCode(TextView view, CaptchaDialog tip, CaptchaCallback callback) {
        String start = getString(stringId("no_getverifycode"));
        SpannableString text = new SpannableString(start + getString(stringId("common_msg_voicecode")));
        text.setSpan(new ClickableColorSpan(v -> tip.show(callback), "#2196F3"), start.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(String idName) {
        return (T) findViewById(ResourceUtil.getIdentifier(this, "id", idName));
    }

    int stringId(String name) {
        return ResourceUtil.getIdentifier(this, "string", name);
    }
}
