// Stand-in for OkGo's com.lzy.okgo.interceptor.HttpLoggingInterceptor (not served here): an OkHttp
// interceptor that logs each request and its response (line, headers, text bodies as the print
// level says) to a java.util.logging Logger named by the tag, at the colour level.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_BODY = 1024 * 1024;

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;

        log("--> " + request.method() + ' ' + request.url());
        RequestBody requestBody = request.body();
        if (headers) {
            logHeaders(request.headers());
            if (requestBody != null && requestBody.contentType() != null) {
                log("Content-Type: " + requestBody.contentType());
            }
        }
        if (body && requestBody != null) {
            if (isText(requestBody.contentType())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                log(buffer.readString(charset(requestBody.contentType())));
            } else {
                log("(" + requestBody.contentType() + " body omitted)");
            }
        }
        log("--> END " + request.method());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url()
                + " (" + tookMs + "ms)");
        if (headers) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (body && responseBody != null) {
            if (isText(responseBody.contentType())) {
                // Logs at most the first MAX_BODY bytes through peekBody and passes the response
                // on unchanged. OkGo's interceptor reads the whole body and passes on a response
                // rebuilt from those bytes.
                log(response.peekBody(MAX_BODY).string());
            } else {
                log("(" + responseBody.contentType() + " body omitted)");
            }
        }
        log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charset(MediaType type) {
        Charset charset = type != null ? type.charset(UTF8) : UTF8;
        return charset != null ? charset : UTF8;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded") || subtype.contains("plain");
    }
}
