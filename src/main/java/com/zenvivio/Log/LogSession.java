/*
 * Posts one log body to a fixed HTTPS endpoint in the background and hands the status and response
 * text back to the caller. As an AsyncTask, it runs doInBackground, requestInBackground and
 * performRequest (connect, base64 the body, write it, read the reply), then onPostExecute, which
 * calls the callback. The status code lives in responseCode, written on the worker thread and read
 * in onPostExecute; it stays 0 if the request never got a status.
 */
package com.zenvivio.Log;

import android.os.AsyncTask;
import android.util.Base64;

import com.zenvivio.liborbwebiot.request.SslHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LogSession extends AsyncTask<String, Integer, Object> {
    private String requestBody = null;
    private int responseCode = 0;

    public interface LogSessionResponse {
        void onResponse(int status, Object result);
    }

    private LogSessionResponse callback = null;

    public LogSession(LogSessionResponse cb) {
        this.callback = cb;
    }

    /**
     * Returns null when the URL or TLS setup fails and otherwise the response text. The socket
     * factory and hostname verifier come from SslHelper, and both timeouts are 15 seconds. The
     * body is sent base64-encoded with headers saying so, and the connection is closed after the
     * response is read.
     */
    private Object performRequest() {
        final String url = "https://log.logservice.example/connect/app";
        URL location = null;
        HttpsURLConnection conn = null;
        try {
            location = new URL(url);
            conn = (HttpsURLConnection) location.openConnection();

            conn.setSSLSocketFactory(SslHelper.createSocketFactory());
            conn.setHostnameVerifier(new SslHelper.DomainHostnameVerifier());
        } catch (Exception e) {
            LogObject.V("LogSession URL ", e.getLocalizedMessage());
            return null;
        }

        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("X-VERSION", "v1");
        conn.setRequestProperty("X-CONTENT-TYPE", "json-b64");
        try {
            // If POST can't be set, the error is logged and the request carries on.
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            LogObject.V("LogSession Method", e.toString());
        }
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // With no body, nothing is written.
        if (this.requestBody != null) {
            conn.setDoOutput(true);
            this.writeBody(conn, base64Encode(this.requestBody));
        }

        Object ret = this.readResponse(conn);

        conn.disconnect();

        return ret;
    }

    /**
     * Uses the URL-safe alphabet (- and _ in place of + and /) with no line breaks, so the body is
     * one unbroken line; the bytes come from the platform default charset.
     */
    private String base64Encode(String data) {
        byte[] dd = null;
        try {
            dd = data.getBytes();
        } catch (Exception e) {
            LogObject.V("LogSession base", e.toString());
            return data;
        }
        return Base64.encodeToString(dd, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Reads the body on success and the error stream otherwise, so a server error still yields its
     * text. Lines are joined without separators, and an empty string comes back if neither stream
     * is available.
     */
    protected Object readResponse(HttpsURLConnection conn) {
        try {
            this.responseCode = conn.getResponseCode();
        } catch (IOException e) {
            LogObject.V("LogSession get code", e.getLocalizedMessage());
        }
        StringBuilder sb = new StringBuilder();
        InputStream in = null;

        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            in = conn.getErrorStream();
        }

        if (in != null) {
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = null;
            try {
                while ((line = bufferedReader.readLine()) != null)
                    sb.append(line);
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    /**
     * Only the first parameter is used as the body; with none, the request is sent without one.
     */
    protected Object requestInBackground(String... strings) {
        if (strings.length > 0) {
            requestBody = strings[0];
        }
        return performRequest();
    }

    /**
     * Content-Length is the body's byte count in the default charset. A write failure is logged
     * and returns false, and performRequest still goes on to read a response.
     */
    protected boolean writeBody(HttpsURLConnection conn, String body) {
        conn.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {
            LogObject.V("LogSession Out", e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return this.requestInBackground(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with the status from readResponse; a null result means the
        // connection was never set up.
        if (this.callback != null)
            this.callback.onResponse(this.responseCode, result);
    }

    @Override
    protected void onPreExecute() {
    }
}
