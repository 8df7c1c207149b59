/*
 * Shows a grid of frame thumbnails for one of four categories, fetched page by page from the
 * frames API and extended as the user scrolls to the end. onCreate resets the paging state, takes
 * the category from CommonResources.selectCat and schedules the first getJson two seconds later.
 * getJson requests the current page, and jsonRun appends that page's frame URLs, rebuilds the grid
 * adapter and advances currentPage. The scroll listener and the category menu both call getJson.
 * Tapping a cell finishes the activity with the cell position as the "ObjFrame" result.
 */
package com.evlerix.snapfilterandroid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesActivity extends AppCompatActivity {

    /**
     * Static, so the grid, URL list, page counter and category titles outlive this instance;
     * onCreate resets the list, counter and titles and looks the grid up again.
     */
    public static GridView gridview;
    /**
     * Full image URLs of every loaded page in display order; a grid position is an index into this
     * list.
     */
    public static ArrayList<String> mThumbIds = new ArrayList<>();

    public Toolbar toolbar;
    /**
     * A 1-based category number (1 wedding, 2 baby, 3 birthdays, 4 other) that matches the menu
     * order and the catid query parameter.
     */
    public int catId = 1;
    Dialog loadingView;

    public static int currentPage = 1;
    public static ArrayList<String> cats = new ArrayList<>();
    /**
     * Set when a page comes back with no frames, which stops the scroll listener from asking for
     * more.
     */
    private boolean endOfAlbums = false;
    /**
     * The end-of-grid position that last triggered a fetch, so repeated scroll callbacks at the
     * same position request a page only once.
     */
    private int lastItem = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        setContentView(R.layout.activity_frames);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // catId must be between 1 and 4, since the title comes from cats.get(catId-1).
        catId = CommonResources.selectCat;
        cats = new ArrayList<String>();
        cats.addAll(Arrays.asList(new String[] {getString(R.string.wedding), getString(R.string.baby),getString(R.string.birthdays),getString(R.string.other)}));
        currentPage = 1;
        mThumbIds.clear();
        endOfAlbums = false;
        lastItem = 0;

        // The loading dialog stays up until jsonRun finishes or a request fails.
        showProgress(FramesActivity.this);

        // Set action bar title

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.menu));

        gridview = findViewById(R.id.gridview);
        Log.d("catId", String.valueOf(catId));
        toolbar.setTitle(cats.get(catId-1));

        // ObjFrame Selected

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent returnIntent = new Intent();
                // The returned value is the index into mThumbIds, not a frame id from the server.
                returnIntent.putExtra("ObjFrame",position);
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });

        // Infinite scroll GridView

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // lti is one past the last visible cell. For example, with 20 loaded items, the
                // first visible at 14 and 6 visible, lti is 20, equal to the list size, so the
                // next page is requested; later callbacks with lti still at 20 are skipped by the
                // lastItem check.
                int lti = firstVisibleItem + visibleItemCount;
                if (lti > 0) {
                    if (totalItemCount > 0) {
                        if (lti == mThumbIds.size()) {
                            if (!endOfAlbums) {
                                if (lastItem != lti) { //to avoid multiple calls for last item
                                    lastItem = lti;
                                    Toast.makeText(FramesActivity.this, getString(R.string.bring_more), Toast.LENGTH_SHORT).show();
                                    getJson();
                                }
                            }
                        }
                    }
                }

            }
        });

        // Parse JSON from API server
        Handler handler = new Handler();

        // The first page is requested two seconds after creation rather than at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                getJson();
            }
        }, 2000);

    }

    // Show Loading View

    public void showProgress(Context context){
        // A new dialog is built on each call, and the reference is kept so hideProgress can
        // dismiss it.
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        ProgressBar pb = loadingView.findViewById(R.id.progressBar);
        pb.setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.show();

    }

    // Hidden Loading View

    public void hideProgress(){
        // The null check makes repeated calls harmless, since success, failure and menu handling
        // all call this.
        if (loadingView != null){
            loadingView.dismiss();
            loadingView = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_frames_tab, menu);

        // Wraps each menu title in a span to draw it in black.
        for(int i=0; i< menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            mi.setTitle(s);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Every selection, items not matched below included, clears the loaded list and restarts
        // paging at page 1 before any branch runs.
        hideProgress();
        mThumbIds.clear();
        endOfAlbums = false;
        lastItem = 0;
        currentPage = 1;

        if (id == R.id.action_wedding) {

            catId = 1;
            // Written to the shared CommonResources, so the next onCreate opens on this category.
            CommonResources.selectCat = 1;
            toolbar.setTitle(getString(R.string.wedding));
            getJson();
            return true;
        }

        if (id == R.id.action_baby) {

            catId = 2;
            CommonResources.selectCat = 2;
            toolbar.setTitle(getString(R.string.baby));
            getJson();
            return true;
        }

        if (id == R.id.action_brth) {

            catId = 3;
            CommonResources.selectCat = 3;
            toolbar.setTitle(getString(R.string.birthdays));
            getJson();
            return true;
        }

        if (id == R.id.action_other) {

            catId = 4;
            CommonResources.selectCat = 4;
            toolbar.setTitle(getString(R.string.other));
            getJson();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void getJson() {

        // Page 1 always starts from an empty list, whether it is reached through onCreate or a
        // category change.
        if (currentPage == 1) {
            mThumbIds.clear();
            endOfAlbums = false;
            lastItem = 0;
        }

        // The category at request time is captured so the reply can be compared with catId when it
        // arrives.
        final int cat = catId;
        // The URL carries the current page and category; currentPage moves forward only after a
        // successful parse in jsonRun.
        String url = "http://snapfilters.example/snapFilters/api/getFramesCatXAnderoid/?page="+ String.valueOf(currentPage) +"&catid="+ String.valueOf(catId);
        HttpHandler httpHandler = new HttpHandler(url, null);
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(String json) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a page of a category left meanwhile is dropped
                        if (cat == catId) {
                            jsonRun(json);
                        }
                    }
                });

            }

            @Override
            public void onHttpError(String error) {
                Log.e("HTTP", error);

                // On failure only the loading dialog is closed, and currentPage stays as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();

                    }
                });
            }
        });
    }

    void jsonRun(String jsonStr){
        try {
            String frame;
            String framesUrl = "http://snapfilters.example/snapFilters/frames/";
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Expects a top-level "frames" array whose objects each hold a "frame" file name; a
            // missing key throws JSONException and takes the catch path.
            JSONArray framesAr = jsonObj.getJSONArray("frames");
            if (framesAr.length() > 0) {
                for (int i=0; i<framesAr.length(); i++) {

                    frame = framesAr.getJSONObject(i).getString("frame");
                    String link = framesUrl + frame;
                    mThumbIds.add(link);
                }
            } else {
                // An empty page marks the end of the category.
                endOfAlbums = true;
            }

            // The screen width in pixels is passed to ImageAdapter.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Read before the adapter is replaced, so a later page keeps the user's scroll
            // position instead of jumping to the top.
            int index = gridview.getFirstVisiblePosition();

            // The adapter is rebuilt over the whole list on every page.
            gridview.setAdapter(new ImageAdapter(this, mThumbIds, width));

            if (currentPage != 1) {
                gridview.setSelection(index);
            } else {
                gridview.setSelection(0);
            }

            // This advances even after an empty page; the endOfAlbums flag is what stops further
            // requests.
            currentPage++;

            hideProgress();

        } catch (final JSONException e) {
            // Any parse error, including a reply that is not JSON, is reported as a connection
            // problem and leaves currentPage unchanged.
            hideProgress();
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }


    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event goes to onBackPressed; key repeats and other keys get the
        // default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setting a result returns RESULT_CANCELED to the caller, and the zero
        // transitions remove the closing animation.
        finish();
        overridePendingTransition(0, 0);
    }

}
