package com.lenovo.lsf.lenovoid.utility;

/** Told when the resend countdown ends, so a voice code may be offered. */
public interface VoiceCodeListener {
    default void onVoiceCodeAvailable(boolean available) { showVoiceCode(available); }
    default void showVoiceCode(boolean available) { }
}
