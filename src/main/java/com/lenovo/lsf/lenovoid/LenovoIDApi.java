package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.userauth.LoginManager;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/**
 * The facade the host app calls. Everything runs on the SDK's local account store (the account
 * name, its ticket-granting ticket and the service tickets kept per realm) through UserAuthManager.
 */
public final class LenovoIDApi {
    private LenovoIDApi() {
    }

    public static void init(Context ctx, String realm, OnInitFinishListener listener) {
        UserAuthManager.getInstance().init(ctx, listener);
    }

    public static LOGIN_STATUS getStatus(Context ctx) {
        return UserAuthManager.getInstance().getLoginStatus(ctx);
    }

    /**
     * Signed in: opens the account page. Otherwise opens the sign-in screen, whose login stores
     * the account and the realm's ticket for getStData.
     */
    public static void showAccountPage(Context ctx, String realm, OnThirdLoginListener listener) {
        LenovoIdSdk.getInstance().onThirdLoginListener = listener;
        if (getStatus(ctx) == LOGIN_STATUS.ONLINE) {
            Intent intent = new Intent(ctx, AccountInfoActivity.class);
            intent.putExtra("rid", realm);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            UserAuthManager.getInstance().getStData(ctx, realm, false, stInfo -> { }, null);
        }
    }

    /** Blocking: the cached ticket of the realm, else a new one from the server; null on failure. */
    public static String getStData(Context ctx, String realm) {
        STInfo stInfo = UserAuthManager.getInstance().getStData(ctx, realm, false, null, null);
        return stInfo != null && stInfo.isStinfo() ? stInfo.getSt() : null;
    }

    /** Blocking. The id, or the error code in the error message. */
    public static AccountInfo getUserId(Context ctx, String st, String realm) {
        String result = UserAuthManager.getInstance().getUserId(ctx, st, realm);
        AccountInfo info = new AccountInfo();
        if (result == null || result.startsWith("USS-")) {
            info.setErrorMessage(result);
        } else {
            info.setUserId(result);
        }
        return info;
    }

    /** Blocking. */
    public static AccountInfo getAccountInfo(Context ctx, String st, String realm) {
        return UserAuthManager.getInstance().getAccountInfo(ctx, st, realm);
    }

    /** Returns at once; the profile (alias, gender, avatar) reaches the listener from a worker thread. */
    public static void getUkiInfo(Context ctx, OnUkiInfoListener listener, String realm) {
        UserAuthManager.getInstance().getFullUkiInfo(ctx, listener, realm);
    }

    public static void setLogout(Context ctx) {
        String account = UserAuthManager.getInstance().getAccountName(ctx);
        if (account != null) {
            LoginManager.logout(ctx, account, true);
        }
    }
}
