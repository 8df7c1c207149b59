package com.evlerix.snapfilterandroid;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a JSON document off the UI thread, with the app token in the "Token" header when there is
 * one. The callbacks arrive on OkHttp's thread, so callers must post to the UI thread.
 */
public class HttpHandler {

    public interface Result {
        void getResult(String json);
        void onHttpError(String error);
    }

    private final String url;
    private final String token;

    public HttpHandler(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public void getJSON(final Result result) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.header("Token", token);
        }
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                result.onHttpError(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    result.getResult(body);
                } else {
                    result.onHttpError("HTTP " + response.code() + " " + body);
                }
            }
        });
    }
}
