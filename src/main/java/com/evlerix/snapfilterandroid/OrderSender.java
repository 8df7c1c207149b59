/*
 * Builds one multipart form body through chained calls and posts it once with send. The builder is
 * held by the instance, so every field, file or image call must come before send, which posts
 * whatever parts were added by then. The HTTP call runs on OkHttp's own thread, and both the
 * failure and the reply go through done before reaching Result.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * Posts a bought design or an order as multipart form data, with the app token in the "Token"
 * header. The reply counts as sent when its status is "1"; the result is posted to the UI thread.
 */
class OrderSender {

    /**
     * Receives false for a network failure, for a reply that is not JSON, and for any status other
     * than "1".
     */
    interface Result {
        void onSent(boolean sent);
    }

    /**
     * Shared by all the part-adding methods; parts go out in the order they were added, and the
     * same name added twice gives two parts, not one.
     */
    final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    OrderSender field(String name, String value) {
        body.addFormDataPart(name, value);
        return this;
    }

    OrderSender file(String name, String fileName, String type, byte[] bytes) {
        // MediaType.parse returns null for a malformed type string, and the part is then sent with
        // no content type.
        body.addFormDataPart(name, fileName, RequestBody.create(bytes, MediaType.parse(type)));
        return this;
    }

    /** The "image" part: the bitmap as PNG. */
    OrderSender image(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole image is held in
        // memory before it becomes a part.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return file("image", "image.png", "image/png", stream.toByteArray());
    }

    /** Reads the bytes through the content resolver, so content: and file: URIs both work. */
    OrderSender file(Context context, String name, String fileName, String type, Uri uri) throws IOException {
        // try-with-resources closes the stream even when reading fails; the IOException reaches
        // the caller and no part is added.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reads the stream to its end in one array, so the whole file sits in memory.
            return file(name, fileName, type, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    void send(final Activity activity, String url, String token, final Result result) {
        // The builder is not cleared, so calling send a second time posts the same parts again.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .header("Token", token)
                .url(url)
                .post(body.build())
                .build();

        // enqueue returns at once; result is called later, never from inside this method.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("SEND", url + " " + e.getMessage());
                done(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx HTTP status is not a failure here; only the status in the JSON
                // decides.
                String data = response.body().string();
                Log.e("SEND", url + " " + data);
                boolean sent = false;
                try {
                    // optString gives "" when "status" is missing, so that counts as not sent;
                    // {"status":"1"} and {"status":1} both count as sent, {"status":"0"} does not.
                    sent = new JSONObject(data).optString("status").equals("1");
                } catch (JSONException e) {
                    Log.e("Json", "Json parsing error: " + e.getMessage());
                }
                done(sent);
            }

            // Both outcomes pass through here, so Result always runs on the activity's UI thread.
            void done(final boolean sent) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onSent(sent);
                    }
                });
            }
        });
    }
}
