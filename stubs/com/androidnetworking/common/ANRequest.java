// Stand-in for Fast Android Networking's request (see AndroidNetworking).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<ANRequest> PENDING = new ArrayList<>();

    private final String url;
    private final Map<String, String> headers;
    private final Object tag;
    private volatile boolean cancelled = false;

    private ANRequest(GetRequestBuilder builder) {
        url = encode(builder.url);
        headers = builder.headers;
        tag = builder.tag;
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (ANRequest request : PENDING) {
                if (tag != null && tag.equals(request.tag)) request.cancelled = true;
            }
        }
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        synchronized (PENDING) {
            PENDING.add(this);
        }
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            ANError error = null;
            try {
                response = new JSONObject(fetch());
            } catch (Exception e) {
                error = new ANError(url + ": " + e, e);
            }
            JSONObject finalResponse = response;
            ANError finalError = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (PENDING) {
                    PENDING.remove(this);
                }
                if (cancelled) return;
                if (finalError != null) listener.onError(finalError);
                else listener.onResponse(finalResponse);
            });
        });
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            if (status >= 400) throw new Exception("HTTP status " + status);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Percent-encodes what may not stand raw in an address (spaces, å, ä, ö); the rest stays. */
    private static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) sb.append((char) c);
            else sb.append(String.format("%%%02X", c));
        }
        return sb.toString();
    }
}
