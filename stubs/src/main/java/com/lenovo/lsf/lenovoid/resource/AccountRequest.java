/*
 * Stand-in for the sign-in service's client. It speaks plain HTTP to the sign-in back end that the
 * cloud replacement serves under {homeedge.server}/lsf/v1/ (login, st, userinfo, logout) and maps
 * its replies into the SDK's own results and error codes. Calls for features that back end does
 * not have (registration, verification and voice codes, captchas, binding, real-name, safe
 * question, portraits, country lists) make no request and answer with the SDK's generic failure,
 * so the screens show their own error.
 */
package com.lenovo.lsf.lenovoid.resource;

import android.content.Context;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.UserExtraInfo;
import com.lenovo.lsf.lenovoid.net.ProfileResult;
import com.lenovo.lsf.lenovoid.utility.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AccountRequest {
    /** The SDK's generic failure, as a code and as a number. */
    public static final String FAILURE = "USS-C1000";
    public static final int FAILURE_CODE = -1;

    private AccountRequest() {
    }

    /** Sends params (name, value, name, value...) as a form (POST) or query (GET) to baseUrl + path. */
    public static HttpResponse2 request(Context ctx, HttpMethod method, String baseUrl, String path,
            String[] params, Map<String, String> headers) throws HttpException {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; params != null && i + 1 < params.length; i += 2) {
                form.append(form.length() > 0 ? "&" : "").append(encode(params[i])).append('=').append(encode(params[i + 1]));
            }
            String url = baseUrl + path + (method == HttpMethod.GET && form.length() > 0 ? "?" + form : "");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method.name());
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    s.transferTo(body);
                }
            }
            conn.disconnect();
            return new HttpResponse2(status, body.toString("UTF-8"));
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        }
    }

    public static HttpResponse2 sendRequest(Context ctx, HttpMethod method, String baseUrl, String path,
            String[] params, Map<String, String> headers) throws HttpException {
        return request(ctx, method, baseUrl, path, params, headers);
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** A reply's JSON, or null when there was none. */
    private static JSONObject parse(HttpResponse2 response) {
        try {
            return new JSONObject(response.getBody());
        } catch (Exception e) {
            return null;
        }
    }

    /** The error code of a reply, null for a successful one. */
    private static String error(JSONObject reply) {
        if (reply != null && reply.optBoolean("result")) {
            return null;
        }
        JSONObject error = reply == null ? null : reply.optJSONObject("error");
        return error == null ? FAILURE : error.optString("code", FAILURE);
    }

    public static String getErrorCode(HttpResponse2 response) {
        String code = error(parse(response));
        return code == null ? "" : code;
    }

    public static String getResponseError(HttpResponse2 response) { return getErrorCode(response); }
    public static String extractError(HttpResponse2 response) { return getErrorCode(response); }

    /** 0 for success, else the number of a "USS-0nnn" code (the generic failure otherwise). */
    public static int getResultCode(HttpResponse2 response) {
        String code = getErrorCode(response);
        if (code.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(code.substring(code.indexOf('-') + 1));
        } catch (NumberFormatException e) {
            return FAILURE_CODE;
        }
    }

    public static void parseUploadResult(HttpResponse2 response, UploadResult result) {
        JSONObject reply = parse(response);
        result.setError(error(reply));
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        if (data != null) {
            result.url = data.optString("url", null);
            result.version = data.optString("version", null);
        }
    }

    /** One call of the sign-in back end; a failed transport gives a reply of null. */
    private static JSONObject call(Context ctx, HttpMethod method, String path, String... params) {
        try {
            return parse(request(ctx, method, ResourceUtil.getServerUrl(ctx), path, params, null));
        } catch (HttpException e) {
            Logger.warn("AccountRequest", path + ": " + e.getCause());
            return null;
        }
    }

    private static JSONObject data(JSONObject reply) {
        return reply == null ? null : reply.optJSONObject("data");
    }

    /** Password sign-in for a realm: the TGT, the realm's ticket and the user's id and names. */
    public static ApiResult login(Context ctx, String account, String password, String realm) {
        JSONObject reply = call(ctx, HttpMethod.POST, "login", "account", account, "password", password, "realm", realm);
        JSONObject error = reply == null ? null : reply.optJSONObject("error");
        return new ApiResult(error(reply), error == null ? null : error.optString("msg"), data(reply));
    }

    /** A service ticket for the realm from the TGT. An unknown or expired TGT is the SDK's USS-0120. */
    public static STInfo requestSt(Context ctx, String tgt, String realm) {
        JSONObject reply = call(ctx, HttpMethod.POST, "st", "tgt", tgt, "realm", realm);
        String error = error(reply);
        STInfo st = new STInfo();
        st.setStinfo(error == null);
        if (error != null) {
            st.setErrorCode("USS-0111".equals(error) ? "USS-0120" : error);
        } else {
            st.setSt(data(reply).optString("st"));
            st.setStTTL(data(reply).optString("ttl"));
        }
        return st;
    }

    /** Ends the TGT on the server. */
    public static void logout(Context ctx, String tgt) {
        call(ctx, HttpMethod.POST, "logout", "tgt", tgt);
    }

    public static UserAccountInfo queryAccountInfo(Context ctx, String st, String realm) {
        JSONObject reply = call(ctx, HttpMethod.GET, "userinfo", "st", st);
        return new UserAccountInfo(error(reply), data(reply));
    }

    /** User info from the TGT, through a ticket of the host app's own realm. */
    public static UserAccountInfo getUserInfo(Context ctx, String account, String tgt) {
        STInfo st = requestSt(ctx, tgt, ctx.getPackageName());
        return st.isStinfo() ? queryAccountInfo(ctx, st.getSt(), ctx.getPackageName()) : new UserAccountInfo(st.getErrorCode(), null);
    }

    /** The profile; a ticket the back end no longer knows is the SDK's USS-0540 (ask for a new one). */
    public static ProfileResult queryProfile(Context ctx, String realm, String st) {
        JSONObject reply = call(ctx, HttpMethod.GET, "userinfo", "st", st);
        String error = error(reply);
        return new ProfileResult("USS-0111".equals(error) ? "USS-0540" : error, data(reply));
    }

    public static ProfileResult queryName(Context ctx, String realm, String st) { return queryProfile(ctx, realm, st); }

    public static AccountInfo getAccountInfo(Context ctx, String realm, String st) {
        return new AccountInfo(queryProfile(ctx, realm, st));
    }

    public static AccountInfo getOverseasAccountInfo(Context ctx, String realm, String st) { return getAccountInfo(ctx, realm, st); }

    /** The back end keeps no portraits: no error, and no address. */
    public static UploadResult queryAvatar(Context ctx, String realm, String st) { return new UploadResult(); }
    public static UploadResult fetchPortraitInfo(Context ctx, String realm, String st) { return new UploadResult(); }

    /** The SDK's generic failure as an ApiResult. */
    public static ApiResult notServed() { return new ApiResult(FAILURE, null, null); }

    public static ApiResult requestStoken(Context ctx, String account, String appId) { return notServed(); }
    public static UserExtraInfo getUserExtraInfo(Context ctx, String realm, String st) { return new UserExtraInfo(FAILURE); }
    public static String saveUrlInLPS(Context ctx, String userId, String userName, String level, String imageUri) { return FAILURE; }
    public static String getRealNameStatus(Context ctx, String realm, String st) { return null; }
    public static String requestSafeQuestionToken(Context ctx, String st) { return null; }
    public static String getCountryData(Context ctx, String type) { return null; }
    /** The back end takes passwords as sent. */
    public static String encryptPassword(Context ctx, String password) { return password; }

    public static int checkAccount(Context ctx, String account) { return FAILURE_CODE; }
    public static int checkAccountName(Context ctx, String account) { return FAILURE_CODE; }
    public static int checkAccountBindStatus(Context ctx, String account) { return FAILURE_CODE; }
    public static int lookupAccount(Context ctx, String account) { return FAILURE_CODE; }
    public static int changePassword(Context ctx, String userName, String password, String account) { return FAILURE_CODE; }
    public static int verifyCaptcha(Context ctx, String account, int type, String code, String areaCode) { return FAILURE_CODE; }

    public static int requestFindPassword(Context ctx, String account, int type, String captcha, String password, String areaCode) {
        return FAILURE_CODE;
    }

    public static int requestVerifyCode(Context ctx, String account, int type, String areaCode, String tgt,
            String captchaKey, String captchaValue) {
        return FAILURE_CODE;
    }

    public static int sendVerifyCode(Context ctx, String account, int type, String areaCode, String tgt,
            String captchaKey, String captchaValue) {
        return FAILURE_CODE;
    }

    public static int requestCaptcha(Context ctx, String account, int type, String areaCode, String tgt,
            String captchaKey, String captchaValue) {
        return FAILURE_CODE;
    }

    public static int requestVoiceCode(Context ctx, String account, String captchaId, String captchaValue, int type) {
        return FAILURE_CODE;
    }

    public static int sendVoiceCode(Context ctx, String account, String captchaId, String captchaValue, int type) {
        return FAILURE_CODE;
    }
}
