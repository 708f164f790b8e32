/*
 * Parses a JSON server reply into four status strings and offers static helpers that read typed
 * values from a JSONObject. Most helpers return a fallback such as null, 0 or false instead of
 * throwing when a key is missing or has the wrong form. The constructor runs the string helper
 * over the reply's fields and then fills defaults, so api_status, api_status_code and
 * user_status_code are never null, even for unparsable text. isSuccess then checks api_status. The
 * constants name numeric connection error codes, string error codes and user status codes.
 */
package com.zenvivio.liborbwebiot;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse implements Serializable, Cloneable {
    public static final String API_SUCCESS = "success";
    public static final int BJ_HOST_EXISTED = 4002;
    public static final int BJ_INVALID_SID = 4000;
    public static final int BJ_INVALID_TIMEOUT = 4001;
    public static final int BJ_NOMEMORY = 4003;
    public static final int BJ_TIMEOUT = 4004;
    public static final int BJ_UNKNOWN = 4005;
    public static final int CONN_CLIENT_CLOSE_CONNECT = 3101;
    public static final int CONN_CLIENT_CONNECT_HOST_FAIL = 3002;
    public static final int CONN_CLIENT_CONNECT_HOST_TIMEOUT = 3001;
    public static final int CONN_CLIENT_CONNECT_TAT_FAIL = 3011;
    public static final int CONN_CLIENT_DOMAIN_ERROR = 3100;
    public static final int CONN_CLIENT_LOCAL_PORT_ALREADY_USED = 3006;
    public static final int CONN_CLIENT_LOCAL_PORT_NOT_LISTENED = 3008;
    public static final int CONN_CLIENT_LOCAL_PORT_NOT_MAPPED = 3007;
    public static final int CONN_CLIENT_MISSING_CONFIGURATION = 3009;
    public static final int CONN_CLIENT_NOMEMORY = 3010;
    public static final int CONN_CLIENT_NOT_NETWORK = 3102;
    public static final int CONN_CLIENT_REG_NIC_FAIL_RSP = 3012;
    public static final int CONN_CLIENT_RENDEZVOUS_SERVER_ERROR = 3000;
    public static final int CONN_CLIENT_SDK_VERSION_ERROR = 3900;
    public static final int CONN_CLIENT_SESSION_ID_ALREADY_REGISTERED = 3004;
    public static final int CONN_CLIENT_SESSION_ID_NOT_REGISTERED = 3003;
    public static final int CONN_CLIENT_TUNNEL_NOT_EXIST = 3005;
    public static final int CONN_ERROR_NONE = 0;
    public static final int CONN_HOST_LOCAL_PORT_ALREADY_USED = 2006;
    public static final int CONN_HOST_LOCAL_PORT_NOT_LISTENED = 2008;
    public static final int CONN_HOST_LOCAL_PORT_NOT_MAPPED = 2007;
    public static final int CONN_HOST_MISSING_CONFIGURATION = 2009;
    public static final int CONN_HOST_NOMEMORY = 2010;
    public static final int CONN_HOST_NOT_NETWORK = 1102;
    public static final int CONN_HOST_REGISTER_TAT_SERVER_FAIL = 2002;
    public static final int CONN_HOST_REGISTER_TAT_SERVER_TIMEOUT = 2001;
    public static final int CONN_HOST_RENDEZVOUS_SERVER_ERROR = 2000;
    public static final int CONN_HOST_SESSION_ID_ALREADY_REGISTERED = 2004;
    public static final int CONN_HOST_SESSION_ID_NOT_REGISTERED = 2003;
    public static final int CONN_HOST_TUNNEL_NOT_EXIST = 2005;
    public static final int CONN_SERVER_HOST_NOT_EXIST = 1005;
    public static final int CONN_SERVER_INVALID_SID = 1003;
    public static final int CONN_SERVER_NO_VALID_TAT = 1004;
    public static final int CONN_SERVER_POST_UNKNOWDATA = 1001;
    public static final int CONN_SERVER_UNKNOWNINFO_ERROR = 1006;
    public static final int CONN_SERVER_UNKNOWNROLE = 1002;
    public static final String ERR_DEVICEAUTH_ERR1_FAIL = "Dat001";
    public static final String ERR_DEVICEAUTH_ERR2_FAIL = "Dat002";
    public static final String ERR_DEVICEAUTH_ERR3_FAIL = "Dat003";
    public static final String ERR_DEVICEAUTH_ERR4_FAIL = "Dat004";
    public static final String ERR_DEVICE_ERR1_FAIL = "Dri004";
    public static final String ERR_DEVICE_ERR2_FAIL = "Dri005";
    public static final String ERR_DEVICE_PARAMETER_FAIL = "Dri001";
    public static final String ERR_DEVICE_PKEY_EXPIRED_FAIL = "Dri002";
    public static final String ERR_DEVICE_SID_REGISTERED_FAIL = "Dri003";
    public static final String ERR_GENERAL_CTK_FAIL = "G0043";
    public static final String ERR_GENERAL_CTK_UTK_FAIL = "G0042";
    public static final String ERR_GENERAL_DATAUPDATE_FAIL = "G0045";
    public static final String ERR_GENERAL_NODATA_FAIL = "G0046";
    public static final String ERR_GENERAL_PARAMETER_FAIL = "G0041";
    public static final String ERR_GENERAL_UTK_FAIL = "G0044";
    public static final String ERR_MQTT_DEVICE_AUTH_FAIL = "M0001";
    public static final String ERR_MQTT_PARAMETER_FAIL = "M0003";
    public static final String ERR_MQTT_PHONE_AUTH_FAIL = "M0002";
    public static final String ERR_PHONE_DATAUPDATE_FAIL = "Ph003";
    public static final String ERR_PHONE_EXISTS_FAIL = "Ph002";
    public static final String ERR_PHONE_PARAMETER_FAIL = "Ph001";
    public static final String ERR_USER_ACTIVATION_FAIL = "U0011";
    public static final String ERR_USER_NOTACTIVATED_FAIL = "U0023";
    public static final String ERR_USER_PARAMETER_FAIL = "U0021";
    public static final String ERR_USER_REGISTRATION_FAIL = "U0001";
    public static final String ERR_USER_USERREMOVED_FAIL = "U0022";
    public static final int STATUS_CODE_DELETE = -2;
    public static final int STATUS_CODE_LOGIN = 1;
    public static final int STATUS_CODE_LOGOUT = -1;
    public static final int STATUS_CODE_SIGNUP = 0;
    public static final int STATUS_CODE_UNKONW = -3;
    private static final String TAG = "APIResponse";
    public String api_status;
    public String api_status_code;
    public String messages;
    public String user_status_code;

    public static String jsongetString(String name, JSONObject jsonObject) {
        try {
            String result = jsonObject.getString(name);
            // Turns each character back into one byte as ISO-8859-1 and reads the bytes as UTF-8,
            // which repairs UTF-8 that was read as Latin-1: the two characters Ã© become é. ASCII
            // text is unchanged, and characters above U+00FF become '?' in the byte step.
            String res = new String(result.getBytes("ISO-8859-1"), "UTF-8");
            return res;
        } catch (JSONException e) {
            // A missing key gives null.
            return null;
        } catch (UnsupportedEncodingException e2) {
            return null;
        }
    }

    public static int jsongetInt(String name, JSONObject jsonObject) {
        try {
            return jsonObject.getInt(name);
        } catch (JSONException e) {
            // A missing or non-integer value gives 0, so a stored 0 and an absent key look the
            // same.
            return 0;
        }
    }

    public static long jsongetLong(String name, JSONObject jsonObject) {
        try {
            return jsonObject.getLong(name);
        } catch (JSONException e) {
            return 0L;
        }
    }

    public static double jsongetDouble(String name, JSONObject jsonObject) {
        double value = 0.0d;
        try {
            // Reads the value as text and parses it, so both 2.5 and "2.5" give 2.5; a missing key
            // or text such as "abc" gives 0.0.
            double index = Double.parseDouble(jsonObject.getString(name));
            return index;
        } catch (JSONException e) {
            return value;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static boolean jsongetBoolByString(String name, JSONObject jsonObject, String compareStr) {
        try {
            String result = jsonObject.getString(name);
            // Only the stored value is lowercased, so compareStr must be lowercase to match. With
            // compareStr "true", "TRUE" gives true, but compareStr "True" never matches.
            if (result != null && result.toLowerCase().equals(compareStr)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    public static void jsoninsertJSONArray(String name, JSONObject jsonObject, ArrayList<String> jsonList) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(name);
            // Each element's string form is appended after what jsonList already holds; a missing
            // key or a non-array value is logged and leaves the list unchanged.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String map = jsonArray.getString(i);
                    if (map != null) {
                        jsonList.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "jsoninsertJSONArray Error = " + e.toString());
        }
    }

    public static JSONArray jsongetJSONArray(String name, JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
            // A missing key throws JSONException and a non-array value throws ClassCastException;
            // both are caught here and give null.
            jsonArray = (JSONArray) jsonObject.get(name);
        } catch (Exception e) {
            Log.d(TAG, "jsongetJSONArray Error = " + e.toString());
            jsonArray = null;
        }
        return jsonArray;
    }

    public APIResponse(String jsonString) {
        this.api_status = null;
        this.user_status_code = null;
        this.api_status_code = null;
        this.messages = null;
        try {
            // If the text fails to parse, every field stays null and the defaults below apply.
            JSONObject jsondata = new JSONObject(jsonString);
            this.api_status = jsongetString("api_status", jsondata);
            this.user_status_code = jsongetString("user_status_code", jsondata);
            this.api_status_code = jsongetString("api_status_code", jsondata);
            this.messages = jsongetString("messages", jsondata);
        } catch (Exception e) {
            Log.v(TAG, "JSONException " + e.toString());
        }
        // The defaults are api_status "error", so isSuccess is false; api_status_code empty; and
        // user_status_code "-3", the value of STATUS_CODE_UNKONW. messages may still be null.
        if (this.api_status == null) {
            this.api_status = "error";
        }
        if (this.api_status_code == null) {
            this.api_status_code = "";
        }
        if (this.user_status_code == null) {
            this.user_status_code = String.valueOf(-3);
        }
    }

    @Override
    public APIResponse clone() throws CloneNotSupportedException {
        // This is a shallow copy, but all four fields are immutable Strings, so reassigning a
        // field on one copy does not affect the other.
        return (APIResponse) super.clone();
    }

    public boolean isSuccess() {
        // An exact, case-sensitive match with API_SUCCESS, so "Success" counts as a failure.
        return this.api_status != null && this.api_status.equals("success");
    }
}
