/*
 * Signs the user in. login posts the trimmed email and the password as a multipart form, and the
 * reply is handed to loginResult on the UI thread. A reply with status "1" stores the token and
 * email in the "Login" preferences that the buy and list screens read, then finishes with
 * RESULT_OK. Any other status shows the wrong-login toast and keeps the screen open.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class LoginActivity extends AppCompatActivity {
    EditText emailText, passwordText;
    Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailText = findViewById(R.id.loginEmail);
        passwordText = findViewById(R.id.loginPassword);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    void login() {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Checked before any network work, so an empty field never shows the dialog or sends a
        // request.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_empty), Toast.LENGTH_LONG).show();
            return;
        }
        showProgress(this);

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://api.example/snapFilters/api/login")
                .post(multipartBody)
                .build();

        // OkHttp runs both callbacks on its own thread, so each one moves to the UI thread before
        // touching the dialog or showing a toast.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("Login", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any reply, whatever its HTTP status code, is passed on to loginResult; a body
                // that is not JSON ends in the no-internet toast there.
                final String data = response.body().string();
                Log.e("data", data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginResult(data);
                    }
                });
            }
        });
    }

    void loginResult(String data) {
        hideProgress();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Only the string "1" means success. For example, status "0" with no token key goes to
            // the wrong-login toast without reading the token.
            if (jsonObj.getString("status").equals("1")) {
                SharedPreferences.Editor loginPrefsEditor = getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                loginPrefsEditor.putString("token", jsonObj.getString("token"));
                loginPrefsEditor.putString("email", jsonObj.getString("email"));
                // commit writes synchronously, so the token is stored before finish returns to a
                // screen that reads it.
                loginPrefsEditor.commit();
                // RESULT_OK tells a caller that started this screen for a result that the sign-in
                // succeeded.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.login_wrong), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A missing token or email key after status "1" also lands here; the edit is never
            // committed, so nothing is saved.
            Log.e("Json", "Json parsing error: " + e.getMessage());
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    public void showProgress(Context context) {
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.show();
    }

    public void hideProgress() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still up if the activity closes while the request is in
        // flight.
        hideProgress();
    }
}
