/*
 * Every request follows the same path. A public get, post or delete builds an OkHttp Request with
 * the JSON headers. execute then picks the shared client, or a copy with the place-order timeout,
 * and enqueues the request. The outcome is posted to mainHandler. readError, which turns an error
 * body into a MibevelError, is also used by ServiceFile.
 */
package br.com.mibevel.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.interceptors.ServiceInterceptor;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON requests to the backend. The work runs on OkHttp's threads and the callback on the main
 * thread. A reply with a status of 400 or more becomes a MibevelError read from its body, with
 * httpCode set; a request that gets no reply becomes the code -2.
 */
public class Service {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Matched against the end of the URL, so any base URL ending in this path gets the place-order
     * timeout. A query string after the path prevents the match.
     */
    private static final String PLACE_ORDER = "/cart/placeorder";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once, on first use, by getClient and shared by Service and ServiceFile, so both use
     * the same interceptor, connection pool and call timeout.
     */
    private static OkHttpClient client;

    /**
     * Returns a fresh map on each call, so callers can add headers without affecting other
     * requests.
     */
    public static HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        return header;
    }

    public static void get(String url, ServiceCallback callback) {
        get(url, callback, getHeader());
    }

    public static void get(String url, ServiceCallback callback, HashMap<String, String> header) {
        execute(url, request(url, header).get().build(), callback);
    }

    public static void post(String url, ServiceCallback callback) {
        post(url, null, callback);
    }

    public static void post(String url, String json, ServiceCallback callback) {
        // A null body is sent as an empty string with the JSON media type, so post(url, callback)
        // still sends a POST with a body.
        execute(url, request(url, getHeader()).post(RequestBody.create(json == null ? "" : json, JSON)).build(), callback);
    }

    public static void delete(String url, ServiceCallback callback) {
        execute(url, request(url, getHeader()).delete().build(), callback);
    }

    /**
     * synchronized stops two threads from each building a client. The timeout is read from the
     * config only at this first build.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new ServiceInterceptor())
                    .callTimeout(MibevelServiceConfig.getRequestTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private static Request.Builder request(String url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    private static void execute(String url, Request request, final ServiceCallback callback) {
        OkHttpClient httpClient = getClient();
        if (url.endsWith(PLACE_ORDER)) {
            // newBuilder shares the original client's connection pool and interceptors; only the
            // call timeout differs.
            httpClient = httpClient.newBuilder()
                    .callTimeout(MibevelServiceConfig.getRequestPlaceOrderTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                    .build();
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(new MibevelError(-2), callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The body is read here, on the OkHttp thread, because it cannot be read after
                    // close in finally. If reading it throws, the result is code -2, the same as a
                    // network failure.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.returnSuccess(body));
                    } else {
                        deliverError(readError(response.code(), body), callback);
                    }
                } catch (IOException e) {
                    deliverError(new MibevelError(-2), callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * An empty body makes Gson return null and an unparsable one makes it throw; both give code
     * -1. For example, a 500 reply with an HTML page becomes code -1 with httpCode 500.
     */
    static MibevelError readError(int httpCode, String body) {
        MibevelError error = null;
        try {
            error = new Gson().fromJson(body, MibevelError.class);
        } catch (Exception ignored) {
        }
        if (error == null) {
            error = new MibevelError(-1);
        }
        error.setHttpCode(httpCode);
        return error;
    }

    private static void deliverError(final MibevelError error, final ServiceCallback callback) {
        mainHandler.post(() -> callback.returnError(error));
    }
}
