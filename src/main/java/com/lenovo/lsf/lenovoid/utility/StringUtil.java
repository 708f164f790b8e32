package com.lenovo.lsf.lenovoid.utility;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Account names and types, the chosen country and area code, SSO mode, sizes and portraits. */
public final class StringUtil {
    /** Sign-in types stored per account ("Signintype"); third parties follow these two. */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    private static final List<String> THIRD_PARTIES = Arrays.asList("qq", "weibo", "wechat", "google", "facebook");
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf";

    private static String areaCode = "+86";
    private static String countryName = "";

    private StringUtil() {
    }

    /** The AccountManager account type of the system sign-in app. */
    public static String getAccountType(Context ctx) {
        return ACCOUNT_TYPE;
    }

    public static int getAccountType(String account) {
        return account != null && account.contains("@") ? TYPE_EMAIL : TYPE_PHONE;
    }

    public static int parseInt(String account) { return getAccountType(account); }

    public static int getThirdType(String name) {
        return THIRD_PARTIES.indexOf(name) + 3;
    }

    public static String getAreaCode() { return areaCode; }
    public static void setAreaCode(String code) { areaCode = code; }
    public static String getCountryCode() { return areaCode; }
    public static String getCountryName() { return countryName; }
    public static void setCountryName(String name) { countryName = name; }

    /** Prefixes the chosen area code unless the number already has one. */
    public static String addCountryCode(String phone) {
        return phone.startsWith("+") ? phone : areaCode + phone;
    }

    /** Emails are kept as typed (trimmed); phone numbers lose spaces, dashes and brackets. */
    public static String normalize(String account) {
        if (account == null || account.contains("@")) {
            return account == null ? null : account.trim();
        }
        return account.replaceAll("[\\s\\-()]", "");
    }

    public static String normalizeAccount(String account) { return normalize(account); }
    public static String normalizePhoneNumber(String phone) { return normalize(phone); }
    public static String formatPhone(String phone) { return normalize(phone); }

    public static boolean isEmpty(String s) { return TextUtils.isEmpty(s); }

    /** SSO mode: a system sign-in app owns the account type, so tickets come through AccountManager. */
    public static boolean isSsoMode(Context ctx) {
        for (AuthenticatorDescription d : AccountManager.get(ctx).getAuthenticatorTypes()) {
            if (ACCOUNT_TYPE.equals(d.type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSsoSupported(Context ctx) { return isSsoMode(ctx); }

    /** Status broadcasts come from the user-space sign-in app when it is installed ... */
    public static boolean useUserAction(Context ctx) { return installed(ctx, "com.lenovo.lsf.user"); }

    /** ... else from the system one. */
    public static boolean useSystemAction(Context ctx) { return installed(ctx, "com.lenovo.lsf"); }

    private static boolean installed(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context ctx, float dp) { return dip2px(ctx, dp); }

    /** A bitmap from an http(s) address or a local file; null when it can't be read. */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.startsWith("http")) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = new URL(path).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.e("StringUtil", e.toString());
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path) { return loadBitmap(path); }

    private static File portraitFile(Context ctx, String account) {
        return new File(ctx.getFilesDir(), "portrait_" + Integer.toHexString(String.valueOf(account).hashCode()) + ".png");
    }

    public static Bitmap loadPortrait(Context ctx, String account) {
        File f = portraitFile(ctx, account);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public static void savePortrait(Context ctx, Bitmap bitmap, String account) {
        try (FileOutputStream out = new FileOutputStream(portraitFile(ctx, account))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.e("StringUtil", e.toString());
        }
    }

    /** The client id sent with registration: this device's serial. */
    public static String getClientId() {
        return DeviceIdentifier.getSerial();
    }
}
