/*
 * Builds OkHttp requests from a method, a relative or absolute url and string params, runs them
 * synchronously on an io thread, and turns the body into a Gson-parsed object or the raw string.
 * request wraps execute in an Observable so that any failure reaches onError. upload instead
 * drives an OnUploadListener by posting to a Handler on the main looper, and wraps the multipart
 * body in ProgressBody to count the bytes sent. Both resolve urls with absolute and use the client
 * OkGo holds.
 */
package com.evtevia.shopassistant.api;

import android.os.Handler;
import android.os.Looper;

import com.easy.module.net.listener.OnUploadListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The shop API's requests, sent through the OkHttpClient that OkGo holds (InitApp sets it up with
 * the cookie jar and timeouts). Answers are parsed by Gson on an io thread and delivered on the
 * main thread.
 */
public class RxUtils {
    /** Relative urls are resolved against the shop's API root. */
    public static final String BASE_URL = "https://shop.example/";

    private static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so each runnable posted here runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> Observable<T> request(HttpMethod method, String url, Class<T> clazz) {
        return request(method, url, clazz, null);
    }

    /** GET sends params in the query, POST as a form; params with a null value are left out. */
    public static <T> Observable<T> request(HttpMethod method, String url, Class<T> clazz, Map<String, String> params) {
        // Nothing is sent until subscription; an IOException from execute, or an
        // IllegalArgumentException from an unparseable url, arrives at onError.
        return Observable.fromCallable(() -> execute(method, url, clazz, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> T execute(HttpMethod method, String url, Class<T> clazz, Map<String, String> params) throws IOException {
        // HttpUrl.get throws IllegalArgumentException when the resolved url cannot be parsed.
        HttpUrl httpUrl = HttpUrl.get(absolute(url));
        Request.Builder builder = new Request.Builder();
        // Any method other than POST, PUT or DELETE included, is sent as a GET with the params in
        // the query.
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        query.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.url(query.build()).get();
        }
        // try-with-resources closes the response and its body on every path, thrown or returned.
        try (Response response = client().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                // For example, a 404 on "api/x" fails with "HTTP 404 /api/x".
                throw new IOException("HTTP " + response.code() + " " + httpUrl.encodedPath());
            }
            String body = response.body().string();
            // Asking for String.class skips Gson and hands back the body text unchanged.
            if (clazz == String.class) {
                return clazz.cast(body);
            }
            T result = gson.fromJson(body, clazz);
            // Gson yields null for an empty body, which is turned into an error rather than a null
            // result.
            if (result == null) {
                throw new IOException("Empty answer from " + httpUrl.encodedPath());
            }
            return result;
        }
    }

    /**
     * Posts the file as multipart (part "file") with params as form fields. The listener hears
     * onStart, onProgress (fraction sent, total bytes), then onSuccess with the answer's JSON or
     * onFailure, all on the main thread.
     */
    public static void upload(String url, Map<String, String> params, File file, OnUploadListener listener) {
        listener.onStart();
        Schedulers.io().scheduleDirect(() -> {
            try {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getValue() != null) {
                            multipart.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // The file part's content type comes from its extension through mimeType.
                multipart.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(mimeType(file.getName())), file));
                // Wrapping the whole multipart body means progress counts the form fields and part
                // headers as well as the file.
                RequestBody body = new ProgressBody(multipart.build(), listener);
                Request request = new Request.Builder().url(absolute(url)).post(body).build();
                try (Response response = client().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String json = response.body().string();
                    mainHandler.post(() -> listener.onSuccess(json));
                }
            } catch (Exception e) {
                mainHandler.post(listener::onFailure);
            }
        });
    }

    private static String absolute(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // "api/x" and "/api/x" both become BASE_URL + "api/x"; the leading slash is stripped so it
        // is not doubled.
        return BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static OkHttpClient client() {
        return OkGo.getInstance().getOkHttpClient();
    }

    private static String mimeType(String name) {
        // Lowercased first, so "IMG.JPG" still maps to image/jpeg.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    /** Counts the bytes written and reports the fraction sent on the main thread. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final OnUploadListener listener;

        ProgressBody(RequestBody body, OnUploadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; it can be -1 when the length is unknown, in which case
            // every fraction reported is 0.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the underlying write returns, so a failed write
                    // is not reported as sent.
                    super.write(source, byteCount);
                    written += byteCount;
                    // For example, 8192 of 32768 bytes gives 0.25; each write posts its own
                    // fraction.
                    float fraction = total > 0 ? written / (float) total : 0f;
                    mainHandler.post(() -> listener.onProgress(fraction, total));
                }
            });
            body.writeTo(counting);
            // Okio.buffer holds bytes back; without this flush the last bytes never reach the
            // outer sink and the body ends short.
            counting.flush();
        }
    }
}
