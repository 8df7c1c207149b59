/*
 * Lists the user's lenses, fetched with the stored login token when there is one, alongside one
 * fixed row that opens the all-users list. getJson shows a progress dialog and requests the list.
 * The reply is posted to the UI thread, where jsonRun parses it into lensesArray and shows it
 * through LensesListview. Tapping a row with status "1" or "2" opens LensViewActivity with that
 * Lens as an extra; rows with any other status do nothing.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class LensesSentActivity extends AppCompatActivity {
    /**
     * listView holds the user's lenses; allListView holds only the fixed all-users row.
     */
    ListView listView, allListView;
    /**
     * Replaced on each jsonRun; the click listener looks rows up in it by position, so it must be
     * the same list the adapter was given.
     */
    ArrayList<Lens> lensesArray = new ArrayList<Lens>();
    Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenses_sent);
        listView = findViewById(R.id.listViewLenses);
        allListView = findViewById(R.id.listViewAllLenses);
        Toolbar lensesToolbar = findViewById(R.id.toolbarlenses);
        TextView lensesTitle = lensesToolbar.findViewById(R.id.toolbarlenses_title);
        lensesTitle.setTextColor(Color.BLACK);
        setSupportActionBar(lensesToolbar);
        lensesTitle.setText(getString(R.string.lenses_sent));
        // The title is set in the toolbar's own TextView, so the action bar's title is turned off
        // to keep it from showing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // one row that opens the lenses of all users
        ArrayList<String> allRow = new ArrayList<String>();
        allRow.add(getString(R.string.lens_all_users));
        allListView.setAdapter(new LensesAllListview(this, allRow));
        allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                startActivity(new Intent(LensesSentActivity.this, LenesAllUsersActivity.class));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes straight into lensesArray because jsonRun hands that same list
                // to the adapter.
                Lens lensObj = lensesArray.get(position);
                // only live or rejected lenses have something to show
                if (lensObj.status.equals("1") || lensObj.status.equals("2")) {
                    Intent intent = new Intent(LensesSentActivity.this, LensViewActivity.class);
                    intent.putExtra("lensObj", lensObj);
                    startActivity(intent);
                }
            }
        });

        getJson();
    }

    /**
     * Unlike the dialog on the buy screens, this one is left cancelable, so the user can dismiss
     * it while the list loads.
     */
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

    /**
     * The token may be null, in which case HttpHandler sends the request without a Token header.
     */
    private void getJson() {
        showProgress(this);
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);
        HttpHandler httpHandler = new HttpHandler("https://lenses.example/snapFilters/api/getLenses", token);
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(final String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // jsonRun touches views, so it must run on the UI thread and not on
                        // HttpHandler's callback thread.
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
        hideProgress();
        // A fresh list on each call, so a reload never appends to rows from an earlier load.
        lensesArray = new ArrayList<Lens>();
        try {
            JSONArray lensesAr = new JSONObject(jsonStr).getJSONArray("lenses");
            for (int i = 0; i < lensesAr.length(); i++) {
                JSONObject c = lensesAr.getJSONObject(i);
                String msg_reject;
                // The reject message is chosen by device language: "ar" reads msg_reject_ar, and
                // every other language reads msg_reject_en.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    msg_reject = c.getString("msg_reject_ar");
                } else {
                    msg_reject = c.getString("msg_reject_en");
                }
                // All of these keys are required; one missing key throws and stops the loop at
                // that entry.
                lensesArray.add(new Lens(c.getString("id"), c.getString("title"), c.getString("icon"),
                        c.getString("status"), c.getString("url"), msg_reject, c.getString("is_resend")));
            }
        } catch (JSONException e) {
            // Lenses parsed before the error are kept; for example, a bad third entry leaves two
            // rows, and the adapter below is still set with them.
            Log.e("Json", "Json parsing error: " + e.getMessage());
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        // Runs after both success and failure, so the list always shows the current lensesArray,
        // which may be empty.
        listView.setAdapter(new LensesListview(this, lensesArray));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still up if the activity closes before the reply arrives.
        hideProgress();
    }
}
