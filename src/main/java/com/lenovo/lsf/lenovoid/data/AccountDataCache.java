package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.lenovoid.utility.StringUtil;

import java.util.Map;

/**
 * The SDK's local account store (SharedPreferences "LenovoUser"). The signed-in account name is
 * kept under "UserName"; everything else is kept per account ("TgtData", "Userid", "Signintype",
 * the phone number, a stoken) and service tickets per account and realm ("authtoken",
 * "authtokenTime", "authtokenTtl").
 */
public class AccountDataCache {
    private static final String STORE = "LenovoUser";
    private static final AccountDataCache INSTANCE = new AccountDataCache();

    public static AccountDataCache getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static String key(String account, String key) {
        return account + "#" + key;
    }

    /** A value kept for the account. */
    public String getValue(Context ctx, String key, String account) {
        return prefs(ctx).getString(key(account, key), null);
    }

    public String get(Context ctx, String key, String account) { return getValue(ctx, key, account); }
    public String getData(Context ctx, String key, String account) { return getValue(ctx, key, account); }

    /** A value of the store itself, such as the signed-in "UserName". */
    public void putValue(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).commit();
    }

    public void put(Context ctx, String key, String value) { putValue(ctx, key, value); }
    public void putData(Context ctx, String key, String value) { putValue(ctx, key, value); }
    public void putString(Context ctx, String key, String value) { putValue(ctx, key, value); }
    public void saveValue(Context ctx, String key, String value) { putValue(ctx, key, value); }
    public void saveData(Context ctx, String key, String value) { putValue(ctx, key, value); }

    /** Keeps a value for the account; the last argument is not stored. */
    public void saveData(Context ctx, String key, String account, String value, String unused) {
        prefs(ctx).edit().putString(key(account, key), value).commit();
    }

    /** Makes the account the signed-in one of the store; the AccountManager account is not needed here. */
    public void saveAccount(Context ctx, String store, String key, String name, Account account) {
        ctx.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, name).commit();
    }

    public void putUser(Context ctx, String store, String key, String name, Account account) {
        saveAccount(ctx, store, key, name, account);
    }

    /** The signed-in account, or null. */
    public String[] getAccountNames(Context ctx) {
        String name = prefs(ctx).getString("UserName", null);
        return name == null ? null : new String[] {name};
    }

    public String getStoken(Context ctx, String account) {
        return getValue(ctx, "Stoken", account);
    }

    public String getTokenData(Context ctx, String account, String realm, String key) {
        return getValue(ctx, key, key(account, realm));
    }

    public void saveTokenData(Context ctx, String account, String realm, String token, String ttl, String time) {
        prefs(ctx).edit().putString(key(key(account, realm), "authtoken"), token)
                .putString(key(key(account, realm), "authtokenTtl"), ttl)
                .putString(key(key(account, realm), "authtokenTime"), time).commit();
    }

    /** Forgets a ticket wherever it is cached; with toManager also tells AccountManager. */
    public void invalidateToken(Context ctx, String token, boolean toManager) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        for (Map.Entry<String, ?> e : prefs(ctx).getAll().entrySet()) {
            if (e.getKey().endsWith("#authtoken") && e.getValue().equals(token)) {
                String base = e.getKey().substring(0, e.getKey().length() - "authtoken".length());
                editor.remove(e.getKey()).remove(base + "authtokenTtl").remove(base + "authtokenTime");
            }
        }
        editor.commit();
        if (toManager && token != null) {
            AccountManager.get(ctx).invalidateAuthToken(StringUtil.getAccountType(ctx), token);
        }
    }

    /** The account under which the key holds this value (a key kept per realm counts too), or null. */
    public String findAccount(Context ctx, String key, String value) {
        for (Map.Entry<String, ?> e : prefs(ctx).getAll().entrySet()) {
            if (e.getKey().endsWith("#" + key) && e.getValue().equals(value)) {
                return e.getKey().substring(0, e.getKey().indexOf('#'));
            }
        }
        return null;
    }

    /** The user id of the account that holds this ticket (or that is named so). */
    public String getUserId(Context ctx, String st) {
        String account = findAccount(ctx, "authtoken", st);
        return getValue(ctx, "Userid", account != null ? account : st);
    }

    public void saveUserId(Context ctx, String account, String id) {
        saveData(ctx, "Userid", account, id, null);
    }

    public void savePhoneNumber(Context ctx, String account, String phone) {
        saveData(ctx, "Phone", account, phone, null);
    }

    /** Drops everything kept for the account and signs it out of the store. */
    public void removeAccount(Context ctx, String account) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        for (String k : prefs(ctx).getAll().keySet()) {
            if (k.startsWith(account + "#")) {
                editor.remove(k);
            }
        }
        if (account.equals(prefs(ctx).getString("UserName", null))) {
            editor.remove("UserName");
        }
        editor.commit();
    }
}
