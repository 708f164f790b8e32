package com.lenovo.lsf.lenovoid.utility;

/**
 * Buttons of DialogUtil's dialogs. Implementers name the steps differently, so each name hands
 * on to the one it stands for.
 */
public interface DialogCallback {
    default void onConfirm() { onPositiveClick(); }
    default void onPositiveClick() { }
    default void onCancel() { onNegativeClick(); }
    default void onNegativeClick() { }
    default void onBack() { onDismiss(); }
    default void onDismiss() { onClose(); }
    default void onClose() { }
}
