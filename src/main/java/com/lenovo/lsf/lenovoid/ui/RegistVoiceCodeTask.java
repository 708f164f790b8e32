/*
 * Requests a voice verification code for the phone number on the second registration step and
 * reports the result in the step's tip view. The number is read and formatted in onPreExecute on
 * the UI thread, before the background request uses it with two string parameters from execute.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class RegistVoiceCodeTask extends AsyncTask {
    String phoneNumber;
    final RegistByPhoneActivitySecondStep step;

    RegistVoiceCodeTask(RegistByPhoneActivitySecondStep registbyphoneactivitysecondstep) {
        super();
        step = registbyphoneactivitysecondstep;
    }

    /**
     * The params must be a String array with at least two entries; they become the second and
     * third request arguments.
     */
    protected Object doInBackground(Object aobj[]) {
        String strs[] = (String[]) aobj;
        return AccountRequest.requestVoiceCode(step, phoneNumber, strs[0],
                strs[1], 1);
    }

    protected void onPostExecute(Object obj) {
        Integer result = (Integer) obj;
        // Cleared so the step can start another request.
        step.voiceCodeTask = null;
        Logger.debug("RegistByPhoneActivity", (new StringBuilder()).append(
                "voicecode:").append(result).toString());
        switch (result.intValue()) {
            case 0:
                step.tipView.reset();
                step.tipView.setMessageById(2,
                        "avatartoo_often");
                step.tipView.show();
                break;

            // On success the resend timer starts and the resend view is hidden.
            case 1:
                step.tipView.reset();
                step.tipView.setMessageById(2,
                        "string_voice_code_subtitle");
                step.tipView.show();
                step.resendTimer.start();
                step.resendView.setVisibility(View.INVISIBLE);
                break;

            // This status only sets a countdown of 140 on the tip view, with no reset or show.
            case 20020:
                step.tipView.setCountdown(140);
                break;

            // Any status other than 0, 1 and 20020 shows the failure message.
            default:
                step.tipView.reset();
                step.tipView.setMessageById(2,
                        "string_voice_code_fail_msg");
                step.tipView.show();
                break;
        }
    }

    protected void onPreExecute() {
        phoneNumber = StringUtil.formatPhone(step.accountEdit
                .getText().toString().trim());
    }
}
