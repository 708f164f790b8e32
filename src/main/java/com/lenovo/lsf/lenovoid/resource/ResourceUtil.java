/*
 * Besides looking up resources, the class checks connectivity, validates email, phone and password
 * text, and shows short toasts by resource id or by name. Each alias method only delegates to one
 * core method. Changing getIdentifier, isPhoneNumber, isValidPassword or showToast(Context, int)
 * therefore changes all of its aliases too.
 */
package com.lenovo.lsf.lenovoid.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * The SDK has no R class of its own: every resource is found by type and name in the host
 * package. Its resources carry the com_lenovo_lsf_ prefix, so that the host's own names never
 * shadow them: a name is tried with the prefix first, then as given (view ids are not prefixed).
 * A missing name gives 0.
 */
public final class ResourceUtil {
    private static final String PREFIX = "com_lenovo_lsf_";

    private ResourceUtil() {
    }

    public static int getIdentifier(Context ctx, String type, String name) {
        String pkg = ctx.getPackageName();
        // For ("layout", "common_layout") the first lookup asks for com_lenovo_lsf_common_layout.
        // A name that already carries the prefix skips this lookup, leaving id at 0, so the prefix
        // is never doubled.
        int id = name.startsWith(PREFIX) ? 0 : ctx.getResources().getIdentifier(PREFIX + name, type, pkg);
        // Resources.getIdentifier returns 0 on no match. A miss on the prefixed name falls back to
        // the bare name, and if that also misses, 0 is returned.
        return id != 0 ? id : ctx.getResources().getIdentifier(name, type, pkg);
    }

    public static int getResourceId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getResId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getViewId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getResIdByName(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getResource(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getResourceIdByType(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int getStringResourceId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int findIdentifier(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }
    public static int findResourceId(Context ctx, String type, String name) { return getIdentifier(ctx, type, name); }

    /** Base address of the sign-in service, ending in "/", from the homeedge.server setting. */
    public static String getServerUrl(Context ctx) {
        return System.getProperty("homeedge.server", "http://lsf.server.invalid") + "/lsf/v1/";
    }

    public static String getBaseUrl(Context ctx) { return getServerUrl(ctx); }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both give a null info, so
        // both report false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String s) { return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches(); }
    public static boolean isValidEmail(String s) { return isEmail(s); }
    /**
     * The whole string must be an optional leading "+" followed by 6 to 15 digits. "+861234567"
     * passes; "123-456" and text with spaces fail. Null gives false.
     */
    public static boolean isPhoneNumber(String s) { return s != null && s.matches("\\+?\\d{6,15}"); }
    public static boolean isValidPhone(String s) { return isPhoneNumber(s); }
    public static boolean isValidPhoneNumber(String s) { return isPhoneNumber(s); }
    /** Passwords are 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String s) { return s != null && s.matches("\\S{6,20}"); }
    public static boolean matchesPasswordPattern(String s) { return isValidPassword(s); }
    public static boolean isValid(String s) { return isValidPassword(s); }

    /**
     * Matches on the name alone among public methods, including inherited ones, and ignores
     * parameter types, so any overload counts.
     */
    public static boolean hasMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context ctx, int resId) {
        // getIdentifier returns 0 for a missing name, so a failed lookup shows nothing instead of
        // throwing Resources.NotFoundException.
        if (resId > 0) {
            Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The name goes through getIdentifier, so a com_lenovo_lsf_-prefixed string of the host wins
     * over a bare string of the same name.
     */
    public static void showToast(Context ctx, String name) { showToast(ctx, getIdentifier(ctx, "string", name)); }
    public static void showToastById(Context ctx, int resId) { showToast(ctx, resId); }
    public static void showToastByName(Context ctx, String name) { showToast(ctx, name); }
    public static void showMessage(Context ctx, String name) { showToast(ctx, name); }
    public static void showMessage(Context ctx, int resId) { showToast(ctx, resId); }
    public static void showMessageById(Context ctx, int resId) { showToast(ctx, resId); }
    public static void showError(Context ctx, String name) { showToast(ctx, name); }
    public static void showErrorMessage(Context ctx, String name) { showToast(ctx, name); }
    public static void showNetworkError(Context ctx) { showToast(ctx, "string_no_net_work"); }
    public static void showDefaultError(Context ctx) { showToast(ctx, "lenovouser_login_networkfailure"); }
    public static void showLoadFailed(Context ctx) { showToast(ctx, "error_net_exception"); }
    public static void showEmailError(Context ctx) { showToast(ctx, "string_account_pattern_is_wrong"); }
    public static void showInvalidEmail(Context ctx) { showEmailError(ctx); }
    /**
     * Phone errors show the same text as email errors: string_account_pattern_is_wrong.
     */
    public static void showPhoneError(Context ctx) { showEmailError(ctx); }
    public static void showInvalidPhone(Context ctx) { showEmailError(ctx); }
    public static void showInvalidPhoneNumber(Context ctx) { showEmailError(ctx); }
    public static void showInvalidPasswordError(Context ctx) { showToast(ctx, "string_password_pattern_is_wrong"); }
}
