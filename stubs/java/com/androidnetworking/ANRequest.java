// Stand-in for Fast Android Networking (not served by any registry here): one request, sent by
// the platform's HttpURLConnection on a worker thread; its answer reaches the listener on the
// main thread, as with the real library.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Set<ANRequest> RUNNING = ConcurrentHashMap.newKeySet();

    private final Builder builder;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    static void cancel(Object tag) {
        for (ANRequest request : RUNNING) {
            if (tag != null && tag.equals(request.builder.tag)) {
                request.cancelled = true;
                HttpURLConnection open = request.connection;
                if (open != null) {
                    open.disconnect();
                }
            }
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        RUNNING.add(this);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                ANError error;
                try {
                    response = new JSONObject(send());
                    error = null;
                } catch (ANError e) {
                    error = e;
                } catch (JSONException e) {
                    error = new ANError(0, null, "parseError");
                } catch (IOException | RuntimeException e) {
                    error = new ANError(0, null, "connectionError");
                }
                RUNNING.remove(ANRequest.this);
                final JSONObject answer = response;
                final ANError failure = cancelled ? new ANError(0, null, "requestCancelledError") : error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onResponse(answer);
                        }
                    }
                });
            }
        });
    }

    private String send() throws IOException, ANError {
        String url = builder.url;
        for (Map.Entry<String, String> entry : builder.pathParameters.entrySet()) {
            url = url.replace("{" + entry.getKey() + "}", URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        connection = http;
        http.setRequestMethod(builder.method);
        byte[] body = builder.body();
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", builder.contentType);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        int status = http.getResponseCode();
        InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
        String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new ANError(status, text, "responseFromServerError");
        }
        return text;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class Builder {
        private static final String BOUNDARY = "----ANRequestBoundary";
        private final String method;
        private final String url;
        private final Map<String, String> pathParameters = new LinkedHashMap<>();
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();
        private JSONObject json;
        private boolean multipart;
        private String contentType;
        private Object tag;

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        Builder multipart() {
            multipart = true;
            return this;
        }

        public Builder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject body) {
            json = body;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This stub ignores the priority and starts each request on a cached thread pool as soon
         * as it is submitted, unlike the library, which uses the priority to order queued
         * requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        private byte[] body() throws IOException {
            if (multipart) {
                // This stub uses one fixed boundary string, unlike the library, whose OkHttp
                // multipart body gets a random boundary for each request.
                contentType = "multipart/form-data; boundary=" + BOUNDARY;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    out.write(Files.readAllBytes(file.toPath()));
                    write(out, "\r\n");
                }
                write(out, "--" + BOUNDARY + "--\r\n");
                return out.toByteArray();
            }
            if (json != null) {
                contentType = "application/json; charset=utf-8";
                return json.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (!parameters.isEmpty() || "POST".equals(method)) {
                contentType = "application/x-www-form-urlencoded";
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                return form.toString().getBytes(StandardCharsets.UTF_8);
            }
            return null;
        }

        private static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        }
    }
}
