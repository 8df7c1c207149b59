/*
 * Lists the geofilters the signed-in user has sent and opens one on tap. getJson requests the list
 * with the token saved in the "Login" preferences, and jsonRun parses the reply into the static
 * geofiltersArray before binding it to a GeofilterListview adapter. A tapped row shows the loading
 * dialog and, after a 500 ms delay, starts GeofilterViewActivity with that Geofilter as the
 * "geofilterObj" extra. loadingView is the one dialog shared by showProgress, hideProgress and
 * onDestroy.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofiltersSentActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Static, so the last parsed list outlives this activity instance. jsonRun replaces it on each
     * load, and viewGeofilter indexes it by list position, which matches only because the adapter
     * is built from the same list.
     */
    public static ArrayList<Geofilter> geofiltersArray = new ArrayList<Geofilter>();
    Dialog loadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofilters_sent);
        listView = findViewById(R.id.listViewGeo);
        Toolbar geofilterToolbar = findViewById(R.id.toolbargeofilter);
        TextView geofitlerTtext = geofilterToolbar.findViewById(R.id.toolbargeofilter_title);
        geofitlerTtext.setTextColor(Color.BLACK);
        // setting toolbar as your ActionBar
        setSupportActionBar(geofilterToolbar);

        // setting your own title
        geofitlerTtext.setText(geofilterToolbar.getTitle());
        // hiding default title of ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getJson ();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final Context context=GeofiltersSentActivity.this;
                showProgress(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                viewGeofilter(position);
                                timer.cancel();
                            }

                        }, 500);
                    }
                });

            }
        });
    }

    private void viewGeofilter(int position) {
        // position comes from the list adapter built on geofiltersArray, so it is within range as
        // long as the array has not been replaced since the adapter was set.
        Geofilter geofilterObj=geofiltersArray.get(position);
        Intent intent = new Intent(this, GeofilterViewActivity.class);
        intent.putExtra("geofilterObj", geofilterObj);
        startActivity(intent);
        hideProgress();
    }

    /*
    * -------------------------------------------------- Start Show Loading Model
    */
    // Show Loading on Screen From Display dialog
    public void showProgress(Context context) {
        // Each call creates a new dialog and overwrites the reference. hideProgress can only
        // dismiss the most recent one.
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // A transparent window background leaves only the loading_snap layout visible, with no
        // default dialog frame.
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.show();
    }

    // Hide Loading layout From Screen By Hide dialog
    public void hideProgress() {
        if (loadingView != null) {
            loadingView.dismiss();
            // Clearing the reference makes repeated hideProgress calls harmless no-ops.
            loadingView = null;
        }
    }


    private void getJson () {
        showProgress(this);
        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // A user who has never stored a token gets null here, and that null is passed to
        // HttpHandler as is.
        String token = settings.getString("token", /*default value */ null);
        HttpHandler httpHandler = new HttpHandler("https://filters-host.example/snapFilters/api/getGeofilters",token);
        // Both callbacks hop to the main thread before touching views. On error only the spinner
        // is hidden, so the list keeps whatever adapter it had, which is none on the first load.
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(final String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsonRun(jsonString);
                    }
                });
            }

            @Override
            public void onHttpError(String error) {
                Log.e("HTTP",error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

            }
        });
    }

    /**
     * Runs on the main thread. The array is replaced before parsing, so a JSONException keeps the
     * entries parsed before the bad one and drops the rest, and the adapter is still set with that
     * partial list.
     */
    void jsonRun(String jsonStr) {
        hideProgress();
        geofiltersArray = new ArrayList<Geofilter>();
        Log.e("JSON",jsonStr);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Getting JSON Array node
                JSONArray geofiltersAr = jsonObj.getJSONArray("geofilters");

                // looping through all geofilters
                for (int i = 0; i < geofiltersAr.length(); i++) {

                    JSONObject c = geofiltersAr.getJSONObject(i);
                    // getString throws JSONException for any missing key. One incomplete entry
                    // stops the loop and triggers the toast below.
                    String id = c.getString("id");
                    String filtername = c.getString("filtername");
                    String status = c.getString("status");
                    String filterImage = c.getString("filterImage");
                    String msg_reject;
                    // Only the "ar" language code uses the Arabic reject message. Every other
                    // language, including right-to-left ones, uses msg_reject_en.
                    String language = Locale.getDefault().getLanguage();
                    if (language.equals("ar")) {
                        msg_reject = c.getString("msg_reject_ar");
                    } else {
                        msg_reject = c.getString("msg_reject_en");
                    }
                    String is_resend = c.getString("is_resend");
                    String filterDate = c.getString("filterDate");
                    String filterDateEnd = c.getString("filterDateEnd");
                    String filterDuration = c.getString("filterDuration");
                    String swipes = c.getString("swipes");
                    String uses = c.getString("uses");
                    String views = c.getString("views");
                    String filterLocation = c.getString("filterLocation");
                    Geofilter geofilterObj = new Geofilter(id, filtername, status, filterImage, msg_reject, is_resend, filterDate, filterDateEnd, filterDuration, swipes, uses, views, filterLocation);
                    geofiltersArray.add(geofilterObj);
                }
            } catch (final JSONException e) {
                Log.e("Json", "Json parsing error: " + e.getMessage());
                // jsonRun already runs on the main thread, so this Runnable executes immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_internet), Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

        } else {
            Log.e("Couldn", "Couldn't get json from server.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                }
            });

        }
        // The screen size is read only for the log. The adapter below does not receive it.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        Log.e("Width",point.x+"");

        ListAdapter adapter = new GeofilterListview(this,geofiltersArray);
        listView.setAdapter(adapter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
                // A loading dialog still on screen is cancelled so it does not outlive the window
                // of the destroyed activity.
                if (loadingView!=null && loadingView.isShowing()){
                    loadingView.cancel();
                }
    }
}
