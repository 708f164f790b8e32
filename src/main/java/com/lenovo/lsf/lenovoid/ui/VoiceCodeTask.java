/*
 * Requests a voice verification code for the activity's account, passing two string parameters and
 * the constant 2. The integer result then drives the activity's tip view.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.utility.Logger;

class VoiceCodeTask extends AsyncTask<String,Void,Integer>
{
  VoiceCodeTask(FindPasswordConfirmActivity activity)
  {
    this.activity=activity;
  }

  protected void onPreExecute()
  {
  }
  @Override
  protected Integer doInBackground(String[] params)
  {
    // The caller must pass at least two strings; they are forwarded in order.
    return AccountRequest.sendVoiceCode(activity,activity.account,params[0],params[1],2);
  }

  protected void onPostExecute(Integer result){
    activity.voiceCodeTask=null;
    Logger.info("FindPasswordConfirmActivity","voicecode:"+result);
    // Result 1 shows the voice-code subtitle, starts the countdown and hides the voice code
    // control. Result 0 shows the too-often message, 20020 only sets the tip duration to 140, and
    // any other value shows the failure message.
    switch(result){
      case 0:
        activity.tipView.reset();
        activity.tipView.setMessage(2,"avatartoo_often");
        activity.tipView.display();
        break;
      case 20020:
        activity.tipView.setDuration(140);
        break;
      case 1:
        activity.tipView.reset();
        activity.tipView.setMessage(2,"string_voice_code_subtitle");
        activity.tipView.display();
        activity.countDownTimer.start();
        activity.voiceCodeView.setVisibility(View.INVISIBLE);
        break;
      default:
        {
          activity.tipView.reset();
          activity.tipView.setMessage(2,"string_voice_code_fail_msg");
          activity.tipView.display();
        }
        break;
    }
  }
  
  final FindPasswordConfirmActivity activity;
}
