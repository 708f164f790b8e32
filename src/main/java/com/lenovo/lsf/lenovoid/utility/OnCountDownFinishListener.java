/*
 * Called with true by ResendCountdownTimer when its countdown ends.
 */
package com.lenovo.lsf.lenovoid.utility;

public interface OnCountDownFinishListener {
    void onCountDownFinish(boolean finished);
}
