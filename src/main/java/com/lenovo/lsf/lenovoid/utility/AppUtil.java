/*
 * Decides whether a page of the sign-in app exists by checking whether an activity of a given
 * class resolves in the package chosen by StringUtil.useUserAction; the remaining methods pass
 * StringUtil answers straight through.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.Intent;

/** What the IPC service may offer other apps: pages of the system sign-in app, where it exists. */
public final class AppUtil {
    private AppUtil() {
    }

    public static boolean isUserPackage(Context ctx) {
        return StringUtil.useUserAction(ctx);
    }

    public static String getAccountType(Context ctx) {
        return StringUtil.getAccountType(ctx);
    }

    private static boolean hasActivity(Context ctx, String cls) {
        // The package is "com.lenovo.lsf.user" when useUserAction is true and "com.lenovo.lsf"
        // otherwise; a null from resolveActivity means the page is not installed there.
        Intent intent = new Intent().setClassName(isUserPackage(ctx) ? "com.lenovo.lsf.user" : "com.lenovo.lsf", cls);
        return ctx.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isSetSecPageSupported(Context ctx) {
        return hasActivity(ctx, "com.lenovo.lsf.lenovoid.ui.SetSafemailOrBindPhoneNumActivity");
    }

    public static boolean isActivationPageSupported(Context ctx) {
        return hasActivity(ctx, "com.lenovo.lsf.lenovoid.ui.ActivationbyMailActivity");
    }

    public static boolean isUserInfoPageSupported(Context ctx) {
        return hasActivity(ctx, "com.lenovo.lsf.lenovoid.ui.MyselfInformationActivity");
    }

    /** One-key (SIM) sign-in needs the system sign-in app. */
    public static boolean isAutoOneKeyLoginDisabled(Context ctx) {
        return !StringUtil.isSsoSupported(ctx);
    }
}
