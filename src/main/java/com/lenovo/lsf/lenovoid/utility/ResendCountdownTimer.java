/*
 * Drives a resend view through android.os.CountDownTimer: each tick disables the view and shows
 * the whole seconds left, and finishing re-enables it, restores the resend label and notifies the
 * voice-code listener, then the finish listener. setVoiceCodeListener and setListener set the same
 * field, so the later call wins.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/** Disables a "resend code" view while it counts down, then enables it and tells the listeners. */
public class ResendCountdownTimer extends CountDownTimer {
    private final TextView view;
    private final Context context;
    private VoiceCodeListener voiceCodeListener;
    private OnCountDownFinishListener finishListener;

    public ResendCountdownTimer(TextView view, long total, long step, boolean unused, Context context) {
        super(total, step);
        this.view = view;
        this.context = context;
    }

    public void setVoiceCodeListener(VoiceCodeListener listener) { voiceCodeListener = listener; }
    public void setListener(VoiceCodeListener listener) { voiceCodeListener = listener; }
    public void setOnFinishListener(OnCountDownFinishListener listener) { finishListener = listener; }

    @Override
    public void onTick(long left) {
        view.setEnabled(false);
        // left is in milliseconds and integer division drops the fraction, so 4,999 ms left shows
        // 4.
        view.setText(context.getString(ResourceUtil.getIdentifier(context, "string", "resend_countdown"), left / 1000));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(ResourceUtil.getIdentifier(context, "string", "resend_code"));
        if (voiceCodeListener != null) {
            voiceCodeListener.onVoiceCodeAvailable(true);
        }
        if (finishListener != null) {
            finishListener.onCountDownFinish(true);
        }
    }
}
