/*
 * Shows a paged grid of stickers loaded from a remote JSON endpoint and returns the chosen one to
 * the caller as an activity result. onCreate resets the shared static lists and page counter and
 * shows a loading dialog. After 500 ms it fetches page 1, and later pages are fetched when the
 * grid is scrolled to its last item. Each parsed page appends full image URLs to mThumbIds, which
 * feeds ImageAdapterSticker, and id and file name pairs to stickers, in the same order, so one
 * grid position indexes both. A tap puts the bitmap (for non-GIFs), a GIF flag, the URL and the
 * file name into the result intent and finishes.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerActivity extends AppCompatActivity {
    Dialog popup;
    public static GridView gridview;
    /**
     * These lists and the page counter are static, so their contents outlive this activity and are
     * shared by every instance. onCreate clears them and sets currentPage back to 1 before the
     * first fetch.
     */
    public static ArrayList<String> mThumbIds = new ArrayList<String>();
    public static ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * The next page number to request. jsonRun increments it after each parsed response, including
     * an empty one.
     */
    public static int currentPage= 1;
    public Toolbar toolbar;
    String token = "";
    /**
     * Set when a page comes back with no stickers. From then on the scroll listener stops
     * requesting more pages.
     */
    private boolean endOfAlbums = false;
    /**
     * The item count at which the last scroll-triggered fetch was made, so repeated onScroll calls
     * at the same bottom position fire only once. Every failure path sets it back to 0 so that
     * scrolling can retry.
     */
    private int lastItem = 0;
    private Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        toolbar = findViewById(R.id.toolbarsticker);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);


        // Mobile Ads is initialised before the banner requests an ad. The completion callback is
        // empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //add banner
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar.setTitle(getString(R.string.stickerTitle));

        currentPage=1;
        endOfAlbums = false;
        lastItem = 0;
        mThumbIds.clear();
        stickers.clear();

        popup = new Dialog(this);
        //shared prefrences for read token
        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        token = loginPreferences.getString("token", null);

        // The loading dialog stays up until hideProgress runs, which happens after a page is shown
        // or when a page fails to load.
        showProgress(this);
        gridview = findViewById(R.id.gridviewStickers);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps that arrive before any page has loaded are ignored.
                if (stickers.size() == 0){
                    return;
                }
                Sticker sticker = stickers.get(position);
                if(sticker!=null){
                    Bitmap stickerBitmap = null;
                    // The last three characters of the file name decide the type. For example,
                    // "a.GIF" gives "GIF", which matches "gif" once lowercased.
                    String imagestype = sticker.image.substring(sticker.image.length() - 3);
                    Log.d("imagetype", imagestype);
                    ImageView imageView = (ImageView) v;
                    boolean isGif = false;

                    if(imagestype.toLowerCase().equals("gif")){
                        // For GIFs the bitmap extra stays null, and the caller gets isGif true
                        // together with the URL and file name.
                        isGif = true;
                    }else{
                        // For non-GIFs, the bitmap already shown in the tapped cell is sent back.
                        // A tap on a cell whose image has not loaded yet is ignored.
                        imageView.invalidate();
                        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                            return;
                        }
                        BitmapDrawable draw = (BitmapDrawable) imageView.getDrawable();
                        stickerBitmap = draw.getBitmap();
                    }

                    Log.e("Sticker image", sticker.image);
                    Intent stickerIntent = new Intent();
                    stickerIntent.putExtra("sticker", stickerBitmap);
                    stickerIntent.putExtra("isGif",isGif);
                    // Uses the same base path as the URLs in mThumbIds, so this is the address the
                    // tapped cell loaded from.
                    stickerIntent.putExtra("url", "http://app.example/snapFilters/stickers/" + sticker.image);
                    stickerIntent.putExtra("imagename", sticker.image);
                    setResult(Activity.RESULT_OK,stickerIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        //scroll load more data
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items loaded, firstVisibleItem 12 and visibleItemCount 8 give
                // 20, which equals mThumbIds.size(), so the current page is fetched and lastItem
                // becomes 20. Further calls at 20 are skipped until more items arrive or a failure
                // resets lastItem.
                int currentGridItem = firstVisibleItem + visibleItemCount;
                if (currentGridItem > 0 && totalItemCount > 0
                        && (currentGridItem == mThumbIds.size()) && !endOfAlbums && lastItem != currentGridItem) {
                    lastItem = currentGridItem;
                    // if hits bottom of grid view
                    Toast.makeText(StickerActivity.this, getString(R.string.bring_more), Toast.LENGTH_SHORT).show();
                    getJson();
                }
            }
        });
        // The first fetch is posted with a 500 ms delay on a Handler. The loading dialog is
        // already showing by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getJson();
            }
        }, 500);
    }

    //progress loading
    public void showProgress(Context context) {
        // Creates a new dialog on every call and keeps only the latest one in loadingView, which
        // is the one hideProgress dismisses.
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView.show();
    }

    public void hideProgress() {
        // Does nothing when no dialog is held, so a second call after dismissal has no effect.
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    private void getJson() {
        // Page 1 means a fresh list, so the accumulated items, the end flag and lastItem are reset
        // before the request.
        if(currentPage ==1){
            mThumbIds.clear();
            stickers.clear();
            endOfAlbums = false;
            lastItem = 0;
        }

        String link = "http://app.example/snapFilters/api/getStickers/?page=" + String.valueOf(currentPage);

        HttpHandler handler = new HttpHandler(link, null);
        // Each callback posts its work with runOnUiThread, because that work touches views and
        // this activity's fields.
        handler.getJSON(new HttpHandler.Result() {

                            @Override
                            public void getResult(String jsonStr) {
                                if (jsonStr != null) {
                                    StickerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            jsonRun(jsonStr);
                                        }
                                    });
                                } else {
                                    Log.e("Couldn", "Couldn't get json from server.");
                                    StickerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lastItem = 0;
                                            hideProgress();
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onHttpError(String error) {
                                Log.e("HTTP", error);
                                StickerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastItem = 0;
                                        hideProgress();
                                    }
                                });

                            }

                        }
        );
    }

    /**
     * Expects an object holding a "stickers" array whose entries carry "id" and "image" strings.
     * It is called on the UI thread from getJson's result callback.
     */
    void jsonRun(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray stickersAr = jsonObj.getJSONArray("stickers");

            if(stickersAr.length() > 0){
                for (int i = 0; i < stickersAr.length(); i++) {
                    JSONObject c = stickersAr.getJSONObject(i);
                    String url_image = "http://app.example/snapFilters/stickers/" + c.getString("image");
                    mThumbIds.add(url_image);

                    Sticker sticker = new Sticker(c.getString("id"), c.getString("image"));
                    stickers.add(sticker);

                }
            }else{
                //no any more data
                endOfAlbums = true;
            }

            currentPage++;


            //size
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The screen width in pixels is passed to the adapter.
            int width = size.x;

            Log.e("Width", width + "");
            // A new adapter is set for the whole list on every page, which resets the scroll
            // position. Saving the first visible position and restoring it with setSelection keeps
            // the grid near where it was.
            int currentPosition = gridview.getFirstVisiblePosition();
            gridview.setAdapter(new ImageAdapterSticker(this, mThumbIds, width));
            gridview.setSelection(currentPosition);
            hideProgress();

        } catch (final JSONException e) {
            Log.e("Json", "Json parsing error: " + e.getMessage());
            StickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastItem = 0;
                    hideProgress();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_internet),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is parsed as an int. On any version above 5, the first back press goes
        // to onBackPressed and is consumed.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // sticker.
        finish();
        overridePendingTransition(0, 0);
    }
}
