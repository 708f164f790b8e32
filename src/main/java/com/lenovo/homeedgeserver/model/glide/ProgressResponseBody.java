/*
 * Wraps an OkHttp response body so that reading it reports download percent to a ProgressListener.
 * The listener is taken from ProgressInterceptor.LISTENER_MAP at construction time. Lookup uses
 * the text after path= when the url has a path, otherwise the whole url. The listener is dropped
 * once reading reaches the full length.
 */
package com.lenovo.homeedgeserver.model.glide;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 更新进度ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {
    private static final String TAG = "ProgressResponseBody";
    private ResponseBody responseBody;
    private String url;
    private BufferedSource bufferedSource;
    private ProgressListener listener;

    public ProgressResponseBody(String url, ResponseBody responseBody) {
        this.responseBody = responseBody;
        this.url = url;
        // listeners are registered by the part after "path=" when present
        if (url.contains("path")) {
            // Only the parameter is reassigned; this.url keeps the full url, which is what
            // onProgress receives.
            url = url.split("path=", 2)[1];
            listener = ProgressInterceptor.LISTENER_MAP.get(url);
        } else {
            listener = ProgressInterceptor.LISTENER_MAP.get(url);
        }
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // The source is wrapped once, so repeated source() calls share one stream and one byte
        // counter.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private class ProgressSource extends ForwardingSource {
        long totalBytesRead = 0L;
        int currentProgress;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            long fullLength = responseBody.contentLength();
            // At end of stream the total is forced to the full length, so the last reading reports
            // completion.
            if (bytesRead == -1) {
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            // Example: a full length of 2000 with 500 bytes read gives 25. With an unknown length
            // (-1), progress stays 0 until end of stream, then becomes 100.
            int progress = fullLength > 0 ? (int) (totalBytesRead * 100f / fullLength) : (bytesRead == -1 ? 100 : 0);

            // Calls the listener only when the percent changes, not on every chunk read.
            if (listener != null && progress != currentProgress) {
                listener.onProgress(url, progress);
            }
            // Clears the listener after completion, so no further callbacks fire; with an unknown
            // length this happens at end of stream, when the total was set to -1.
            if (listener != null && totalBytesRead == fullLength) {
                listener = null;
            }
            currentProgress = progress;
            return bytesRead;
        }
    }
}
