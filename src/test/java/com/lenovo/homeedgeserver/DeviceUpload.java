package com.lenovo.homeedgeserver;

import com.lenovo.homeedgeserver.model.LoginManage;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandIns;

/**
 * Puts a file on the seeded device the way a client does, through the device's block upload in one
 * block, with the signed-in app's session. The device records it among the recent operations.
 */
public final class DeviceUpload {
    private DeviceUpload() {
    }

    /** Uploads data as todir\name for the given client kind ("android", "win", …). */
    public static void upload(String todir, String name, byte[] data, String client) throws IOException {
        upload(todir, name, data, client, 0);
    }

    /** The same, for a file taken at cttime (Unix seconds; 0: now). */
    public static void upload(String todir, String name, byte[] data, String client, long cttime) throws IOException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("offset", "0")
                .addFormDataPart("session", LoginManage.getInstance().getLoginSession().getSession())
                .addFormDataPart("name", name).addFormDataPart("todir", todir)
                .addFormDataPart("size", String.valueOf(data.length))
                .addFormDataPart("action", "upload").addFormDataPart("client", client).addFormDataPart("overwrite", "0")
                .addFormDataPart("cttime", String.valueOf(cttime))
                .addFormDataPart("file", name, RequestBody.create(data, MediaType.parse("application/octet-stream")))
                .build();
        String url = "http://127.0.0.1:" + StandIns.get().device().port() + "/oneapi/v1/file/upload";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            String reply = response.body().string();
            if (!reply.contains("\"result\":true")) {
                throw new IOException("upload failed: " + reply);
            }
        }
    }
}
