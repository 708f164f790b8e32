/*
 * Static helpers that read and write typed values in one private SharedPreferences file. The file
 * is always opened through MyApplication.getAppContext(), so the Context arguments some methods
 * take are never used. Overloads with a fixed parameter type pick the getter or putter from that
 * type, while the Object overloads choose by the value's runtime type. The typed put overloads
 * save with commit, which blocks and reports success; the Object put saves with apply and returns
 * nothing. No state is kept except the file name, and each call reopens the file by that name.
 */
package com.lenovo.homeedgeserver.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.homeedgeserver.MyApplication;

/**
 * 配置信息存储
 */
public class SharedPreferencesHelper {

  /**
   * Every method opens the file under this name, so changing it leaves all previously stored
   * values out of reach.
   */
  private static final String SHARED_PREFERENCES_NAME = "SmartPc";

  /**
   * SharedPreferences throws ClassCastException if the key was stored with another type, so read a
   * key with the same type it was written with.
   */
  public static int get(String key, int defaultObject) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    return sp.getInt(key, defaultObject);
  }

  /**
   * Java overload rules pick this only for a long default such as get(k, 0L); get(k, 0) goes to
   * the int version.
   */
  public static long get(String key, long defaultObject) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    return sp.getLong(key, defaultObject);
  }

  /**
   * The context argument is ignored, and the branch is chosen by the default's runtime type:
   * get(ctx, "k", 5) autoboxes 5 to Integer and reads with getInt. The caller must cast the Object
   * result.
   */
  public static Object get(Context context, String key, Object defaultObject) {

    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    if (defaultObject instanceof String) {
      return sp.getString(key, (String) defaultObject);
    } else if (defaultObject instanceof Integer) {
      return sp.getInt(key, (Integer) defaultObject);
    } else if (defaultObject instanceof Boolean) {
      return sp.getBoolean(key, (Boolean) defaultObject);
    } else if (defaultObject instanceof Float) {
      return sp.getFloat(key, (Float) defaultObject);
    } else if (defaultObject instanceof Long) {
      return sp.getLong(key, (Long) defaultObject);
    }

    // Reached without reading anything when the default is null or a type with no branch, such as
    // Double.
    return null;

  }

  public static String get(String key, String defaultObject) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    return sp.getString(key, defaultObject);
  }

  public static boolean get(String key, boolean defaultObject) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    return sp.getBoolean(key, defaultObject);
  }

  /**
   * The context argument is ignored. Values with no matching branch are stored as their toString()
   * text, so a Double 1.5 is saved as the String "1.5" and can only be read back with a String
   * default. A null object matches no branch and throws NullPointerException at toString().
   */
  public static void put(Context context, String key, Object object) {

    SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME,
        Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sp.edit();

    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else {
      editor.putString(key, object.toString());
    }
    // apply updates memory at once and writes to disk in the background, so this method cannot
    // report a failed write.
    editor.apply();

  }


  /**
   * commit writes on the calling thread and returns true only if the change reached storage; the
   * same holds for the int, long and boolean overloads below.
   */
  public static boolean put(String key, String value) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(key, value);
    return editor.commit();
  }

  public static boolean put(String key, int value) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt(key, value);
    return editor.commit();
  }

  public static boolean put(String key, long value) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(key, value);
    return editor.commit();
  }

  public static boolean put(String key, boolean value) {
    SharedPreferences sp =
        MyApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean(key, value);
    return editor.commit();
  }

}
