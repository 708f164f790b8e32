/*
 * Static helpers for the app's UI and platform code: dp-to-pixel conversion, readable byte sizes,
 * photo URL rewriting, window dimensions, opening system settings screens, IPv4 text checks,
 * connectivity queries, byte array concatenation and search keyword splitting. The methods share
 * no state. Those that take no Context use the application context from MyApplication.
 */
package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lenovo.homeedgeserver.MyApplication;

import java.text.DecimalFormat;

public class Utils {

    public static  int dipToPx(float dipValue) {

        final float scale = MyApplication.getAppContext().getResources()
                .getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dipValue * scale + 0.5f);

    }

    public static String formatFileSize(long size) {
        String result;
        DecimalFormat format = new DecimalFormat("#.00");

        // The "#.00" pattern always prints two decimals, so 1536 bytes becomes "1.50 KB".
        if (size < 1024) {
            result = format.format((double) size) + " B";
        } else if (size < 1048576) {
            result = format.format(size / 1024.0) + " KB";
        } else if (size < 1073741824) {
            result = format.format(size / 1048576.0) + " MB";
        } else if (size < 1099511627776L) {
            // GB 级容量按标称规格显示
            double gb = size >> 30;
            if (gb < 500.0) {
                result = "500 GB";
            } else if (gb < 1024.0) {
                result = "1 TB";
            } else {
                result = format.format(size / 1.073741824E9) + " GB";
            }
        } else {
            // Terabytes are rounded up to a whole number, so 1.2 TiB prints "2 TB".
            result = (int)Math.ceil(size / 1.099511627776E12) + " TB";
        }

        return result;
    }


    public static String formatSize(long size) {
        String unitB = " B";
        String unitKB = " KB";
        String unitMB = " MB";
        String unitGB = " GB";
        String unitTB = " TB";
        String result = "";

        DecimalFormat bformat = new DecimalFormat("0.0");
        DecimalFormat format = new DecimalFormat("0.00");
        // Thresholds are powers of 1024 checked from largest down. TB, GB and MB get two decimals,
        // KB gets one, and bytes are printed raw: 1536 gives "1.5 KB", 3221225472 gives "3.00 GB".
        if (size >= 1024L * 1024 * 1024 * 1024) {
            result = format.format((double) size / (1024L * 1024 * 1024 * 1024)) + unitTB;
        } else if (size >= 1024L * 1024 * 1024) {
            result = format.format((double) size / (1024L * 1024 * 1024)) + unitGB;
        } else if (size >= 1024L * 1024) {
            result = format.format((double) size / (1024 * 1024)) + unitMB;
        } else if (size >= 1024L) {
            result = bformat.format((double) size / (1024)) + unitKB;
        } else {
            result = size + unitB;
        }

        return result;
    }
    public static  String getPhotoUrl(String strSrc){
        if(strSrc.startsWith("native:/")){
            return strSrc.replaceFirst("native:/", "https://photo-host.example");
        }else{
            return strSrc;
        }
    }

    /**
     * Returns pixel dimensions of the default display as reported by its metrics, picking width or
     * height by the flag.
     */
    public static int getWindowsSize(Activity activity, boolean isWidthSize){
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);


        //窗口的宽度

        int screenWidth = dm.widthPixels;

        //窗口高度

        int screenHeight = dm.heightPixels;
        return isWidthSize ? screenWidth : screenHeight;
    }

    /**
     * 跳转到应用详情设置页面
     *
     * @param context 上下文
     */
    public static void gotoAppDetailsSettings(Context context) {
        Intent mIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; without it such a
        // context throws when starting an activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name selects this app's own details page.
        mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(mIntent);
    }

    public static void gotoPhoneSettings(Context context) {
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Settings.ACTION_SETTINGS);
        context.startActivity(mIntent);
    }

    public static boolean isAvailableIp(String protocolHost) {
        if (protocolHost.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] values = protocolHost.split("\\.");
            if (Integer.parseInt(values[0]) < 255 && Integer.parseInt(values[1]) < 255 && Integer.parseInt(values[2]) < 255 && Integer.parseInt(values[3]) < 255) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * 判断Android Application是否处于调试模式
     */
    public static boolean isDebug(){
        try {
            ApplicationInfo info = MyApplication.getAppContext().getApplicationInfo();
            // True only when the installed app carries the debuggable flag; any exception reading
            // it gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise it reports that network's isAvailable.
     */
    public static boolean isNetworkAvailable(Context cx) {
        if (cx == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) cx
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
            return true;
        return false;
    }

    /**
     * WIFI连接状态，如果要做断网检测，需要其他方式
     */
    public static boolean isWifi(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Checks only the active network's type, not isAvailable as isNetworkAvailable does.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 当前网络是否为WIFI
     */
    public static boolean isWifiAvailable(Context mContext) {
        // Same type check as isWifi, but a null context or any exception gives false instead of
        // throwing.
        if (mContext == null)
            return false;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo   ni =  cm.getActiveNetworkInfo();
            if(ni!=null && (ni.getType() ==ConnectivityManager.TYPE_WIFI))
            {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] mergeBytes(byte[] data1, byte[] data2) {
        // Result is data1 followed by data2: {1,2} and {3} give {1,2,3}. Null arrays throw.
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    public static String [] searchKeywords(String keywords){
        if(!EmptyUtils.isEmpty(keywords)) {
            String _keywords = keywords.trim();
            // Splitting on a single space keeps empty entries for repeated spaces: "a  b" gives
            // "a", "", "b".
            String searchKeywords [] =_keywords.split(" ");
            if(searchKeywords.length<=1){
                return searchKeywords;
            }
            int len = searchKeywords.length;
            // With two or more words, the whole trimmed phrase is appended last, so "a b" yields
            // ["a", "b", "a b"] and a search can match each word or the full phrase.
            String[] result = new String[len + 1];
            System.arraycopy(searchKeywords, 0, result, 0, len);
            result[len] = _keywords;
            return result;

        } else{
            // Input that EmptyUtils treats as empty returns null rather than an empty array, so
            // callers must check for null.
            return null;
        }
    }

}
