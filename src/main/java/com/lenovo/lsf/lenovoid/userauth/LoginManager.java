package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataCache;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.ApiResult;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

/**
 * Sign-in, service tickets and sign-out over the local account store. A sign-in keeps the
 * account's TGT, user id and sign-in type, and the ticket the sign-in brought for its realm;
 * tickets for a realm are then taken from the store while valid, else asked for with the TGT.
 */
public class LoginManager {
    /** True while an AccountManager account removal of a sign-out runs; LogoutCallback clears it. */
    public static boolean isLoggingOut;

    private LoginManager() {
    }

    /** Password sign-in; success gives the TGT in the result's code. */
    public static ApiResult login(Context ctx, String account, String password, int type, boolean unused, String rid) {
        ApiResult result = AccountRequest.login(ctx, account, password, rid);
        if (!result.failed) {
            STInfo st = result.getRealmSt();
            saveLoginInfo(ctx, rid, result.getUserId(), account, st.getSt(), result.getTgt(), st.getStTTL());
            AccountDataCache cache = AccountDataCache.getInstance();
            cache.saveData(ctx, "Signintype", account, String.valueOf(type), null);
            cache.savePhoneNumber(ctx, account, result.getPhoneNumber());
        }
        return result;
    }

    public static ApiResult loginWithAccount(Context ctx, String account, String password, int type, boolean unused, String rid) {
        return login(ctx, account, password, type, unused, rid);
    }

    public static ApiResult loginWithType(Context ctx, String account, String password, int type, boolean unused, String rid) {
        return login(ctx, account, password, type, unused, rid);
    }

    /** Sign-in with an SMS code: the sign-in service offers none. */
    public static ApiResult login(Context ctx, String account, String rid, String smsCode) {
        return AccountRequest.notServed();
    }

    /** The realm's ticket for an account already signed in (by name, or by its TGT). */
    public static STInfo login(Context ctx, String rid, String account, String unused, String appPackage, String appSign) {
        return stInfo(ctx, rid, account, false);
    }

    public static STInfo getStInfo(Context ctx, String rid, String accountOrTgt, String callPackage, String appPackage, String appSign) {
        return stInfo(ctx, rid, accountOrTgt, false);
    }

    public static STInfo requestStInfo(Context ctx, String rid, String accountOrTgt, String callPackage, String appPackage, String appSign) {
        return stInfo(ctx, rid, accountOrTgt, false);
    }

    public static STInfo loginByToken(Context ctx, String rid, String tgt, String callPackage, String appPackage, String appSign) {
        return stInfo(ctx, rid, tgt, false);
    }

    public static STInfo getStInfoNoCache(Context ctx, String rid, String accountOrTgt, String callPackage, String appPackage, String appSign) {
        return stInfo(ctx, rid, accountOrTgt, true);
    }

    private static STInfo stInfo(Context ctx, String rid, String who, boolean noCache) {
        AccountDataCache cache = AccountDataCache.getInstance();
        String account = cache.getValue(ctx, "TgtData", who) != null ? who : cache.findAccount(ctx, "TgtData", who);
        String tgt = account == null ? who : cache.getValue(ctx, "TgtData", account);
        if (account != null && !noCache) {
            String st = cache.getTokenData(ctx, account, rid, "authtoken");
            String ttl = cache.getTokenData(ctx, account, rid, "authtokenTtl");
            if (SsoUserAuth.isStValid(st, ttl, cache.getTokenData(ctx, account, rid, "authtokenTime"))) {
                return SsoUserAuth.makeStInfo(true, st, ttl);
            }
        }
        STInfo st = AccountRequest.requestSt(ctx, tgt, rid);
        if (st.isStinfo() && account != null) {
            cache.saveTokenData(ctx, account, rid, st.getSt(), st.getStTTL(), now());
        }
        return st;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Keeps a sign-in: TGT and user id of the account, and the realm's ticket when one came with it. */
    public static void saveLoginInfo(Context ctx, String rid, String userId, String account, String st, String tgt, String ttl) {
        AccountDataCache cache = AccountDataCache.getInstance();
        cache.saveData(ctx, "TgtData", account, tgt, null);
        cache.saveUserId(ctx, account, userId);
        if (st != null && rid != null) {
            cache.saveTokenData(ctx, account, rid, st, ttl, now());
        }
    }

    /** Keeps a third-party sign-in; signedIn also makes the account the signed-in one. */
    public static void saveAccountInfo(Context ctx, String account, String tgt, String ttl, String userId, int type, boolean signedIn) {
        saveLoginInfo(ctx, null, userId, account, null, tgt, ttl);
        AccountDataCache.getInstance().saveData(ctx, "Signintype", account, String.valueOf(type), null);
        if (signedIn) {
            AccountDataCache.getInstance().putValue(ctx, "UserName", account);
        }
    }

    /**
     * Forgets the account here at once; with endTicket the TGT is also ended on the server, on a
     * worker thread so that any caller may sign out.
     */
    public static void logout(final Context ctx, String account, boolean endTicket) {
        AccountDataCache cache = AccountDataCache.getInstance();
        final String tgt = cache.getValue(ctx, "TgtData", account);
        cache.removeAccount(ctx, account);
        if (StringUtil.isSsoMode(ctx)) {
            Account systemAccount = SsoUserAuth.getAccountByName(ctx, account);
            if (systemAccount != null) {
                isLoggingOut = true;
                AccountManager.get(ctx).removeAccount(systemAccount, null, new LogoutCallback(), null);
            }
        }
        if (endTicket && tgt != null) {
            new Thread(() -> AccountRequest.logout(ctx, tgt)).start();
        }
    }

    public static void logoutAccount(Context ctx, String account, boolean endTicket) {
        logout(ctx, account, endTicket);
    }

    /** Third-party sign-in, binding and registration: the sign-in service offers none of them. */
    public static ApiResult thirdPartyLogin(Context ctx, String token, String appKey, String provider) {
        return AccountRequest.notServed();
    }

    public static ApiResult thirdPartyLoginFull(Context ctx, String token, String appKey, String provider, String rid, String userId) {
        return AccountRequest.notServed();
    }

    public static ApiResult registerByPhone(Context ctx, String account, String code, String clientId, String region, String password) {
        return AccountRequest.notServed();
    }

    public static String bindThirdParty(Context ctx, String rid, String account, String unused, String appPackage, String appSign) {
        return null;
    }

    /** Bindings answer "code:token"; here always the generic failure. */
    public static String bindAccount(Context ctx, String account, String password, String appKey, String thirdParty,
            String tgt, String rid, String unused, String halfName) {
        return AccountRequest.FAILURE;
    }

    public static String bindAccountRemote(Context ctx, String account, String password, String appKey, String accessToken,
            String unused1, String unused2, String displayName, String unused3, boolean unused4, int unused5) {
        return AccountRequest.FAILURE;
    }

    public static String performBinding(Context ctx, String account, String password, String loginType, boolean binding,
            String tgt, String rid, String thirdParty, String userId) {
        return AccountRequest.FAILURE;
    }
}
