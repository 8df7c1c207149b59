/*
 * Shows the signed-in user's bought designs as a grid of images. onCreate sets up the toolbar,
 * then getJson shows a loading dialog and asks the server for the list with the stored token. Both
 * HttpHandler callbacks switch to the UI thread, where jsonRun, or the error branch, closes the
 * dialog. jsonRun turns each design entry into a full image URL and passes the list, with the
 * screen width, to ImageAdapter. loadingView is the only state these methods share, and
 * hideProgress clears it, so closing it more than once does no harm.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class OrdersActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * Null whenever no loading dialog is showing; showProgress sets it and hideProgress clears it.
     */
    Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        gridView = findViewById(R.id.gridviewOrders);
        Toolbar ordersToolbar = findViewById(R.id.toolbarorders);
        TextView ordersTitle = ordersToolbar.findViewById(R.id.toolbarorders_title);
        ordersTitle.setTextColor(Color.BLACK);
        setSupportActionBar(ordersToolbar);
        ordersTitle.setText(getString(R.string.purchased_designs));
        // The toolbar's own TextView shows the title, so the action bar's title is turned off to
        // avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getJson();
    }

    public void showProgress(Context context) {
        // An earlier dialog still showing would lose its only reference here, so each call is
        // paired with one hideProgress.
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The transparent window background leaves only the progress bar visible over the screen.
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.show();
    }

    public void hideProgress() {
        // The null check lets the error path, jsonRun and onDestroy all call this without tracking
        // whether the dialog is still up.
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    private void getJson() {
        showProgress(this);
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Read from the same "Login" preferences that sign-in writes; with no saved sign-in this
        // is null.
        String token = settings.getString("token", null);
        HttpHandler httpHandler = new HttpHandler("https://api.example/snapFilters/api/getDesigns", token);
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(final String jsonString) {
                // Both callbacks post to the UI thread before touching the grid, the dialog or a
                // Toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsonRun(jsonString);
                    }
                });
            }

            @Override
            public void onHttpError(String error) {
                Log.e("HTTP", error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    void jsonRun(String jsonStr) {
        // The dialog is closed first, so it goes away even when the reply cannot be parsed.
        hideProgress();
        ArrayList<String> designs = new ArrayList<String>();
        try {
            // Expects an object shaped like {"designs":[{"image":"a.png"}]}; each file name is
            // added to the designs folder URL, so "a.png" becomes that URL ending in
            // /designs/a.png.
            JSONArray designsAr = new JSONObject(jsonStr).getJSONArray("designs");
            for (int i = 0; i < designsAr.length(); i++) {
                designs.add("http://api.example/snapFilters/designs/" + designsAr.getJSONObject(i).getString("image"));
            }
        } catch (JSONException e) {
            Log.e("Json", "Json parsing error: " + e.getMessage());
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        Point size = new Point();
        // The display width in pixels goes to ImageAdapter together with the URLs.
        getWindowManager().getDefaultDisplay().getSize(size);
        gridView.setAdapter(new ImageAdapter(this, designs, size.x));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the activity ends before the reply arrives.
        hideProgress();
    }
}
