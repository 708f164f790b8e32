package com.lenovo.lsf.lenovoid.utility;

/**
 * Answer of the captcha / verification tip (CaptchaDialog). Implementers name the entered-code step
 * differently, so each name hands on to the next until one is implemented.
 */
public interface CaptchaCallback {
    default void onCancel() { onError(); }
    default void onError() { onRefresh(); }
    default void onRefresh() { }
    default void onVerified(String key, String code) { onCaptchaEntered(key, code); }
    default void onCaptchaEntered(String key, String code) { onResult(key, code); }
    default void onResult(String key, String code) { onSubmit(key, code); }
    default void onSubmit(String key, String code) { onSuccess(key, code); }
    default void onSuccess(String key, String code) { }
}
