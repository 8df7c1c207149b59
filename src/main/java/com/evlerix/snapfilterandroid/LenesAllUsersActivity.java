/*
 * Shows a paged grid of lens icons fetched from a server and, on tap, a popup that opens or shares
 * the lens link. onCreate resets the static paging state, shows a loading dialog and schedules the
 * first getJson call. getJson requests the current page through HttpHandler, and jsonRun appends
 * the parsed entries to two parallel static lists, rebuilds the grid adapter and advances
 * currentPage. The scroll listener calls getJson again when the last loaded cell comes into view,
 * until a page returns no lenses. A tapped cell is looked up by position in lensUsers, so that
 * list must stay index-aligned with mThumbIds.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LenesAllUsersActivity extends AppCompatActivity {
    public static GridView gridview;
    /**
     * Icon URLs shown by the grid; filled in the same loop as lensUsers, so position i in one
     * matches position i in the other.
     */
    public static ArrayList<String> mThumbIds = new ArrayList<String>();
    Dialog popup;
    Dialog loadingView;

    public static ArrayList<LensUser> lensUsers = new ArrayList<LensUser>();
    /**
     * Next page to request, starting at 1; because it is static, onCreate resets it before the
     * first request.
     */
    public static int currentPage=1;
    /**
     * Set once a page comes back with no lenses, which stops the scroll listener from asking for
     * more.
     */
    private boolean endOfAlbums=false;
    /**
     * The lastPost value that last triggered a fetch; repeated onScroll callbacks at that same
     * position do not request again.
     */
    private int lastItem=0;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenes_all_users);

        // The static lists and page counter keep values from an earlier instance, so they are
        // cleared before anything loads.
        currentPage=1;
        endOfAlbums=false;
        lastItem=0;
        mThumbIds.clear();
        lensUsers.clear();

        popup = new Dialog(this);

        SharedPreferences settings = getSharedPreferences("Login", Context.MODE_PRIVATE);
        token = settings.getString("token", null);

        showProgress(this);

        gridview = findViewById(R.id.gridviewAllLenesUser);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                LensUser lens = lensUsers.get(position);
                ImageView imgview = (ImageView) v;
                imgview.setBackgroundColor(Color.WHITE);
                // Links arrive with HTML-escaped ampersands, which are turned back into plain ones
                // before the link is opened or shared.
                String lensLink = lens.linkLens.replace("&amp;", "&");
                Log.e("Lens", lensLink);
                showLens(imgview, lensLink, lens.titleLens);
            }
        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible position: with first 12 and 9 visible, lastPost is 21,
                // which equals mThumbIds.size() when 21 icons are loaded, so the page in
                // currentPage is requested.
                int lastPost = firstVisibleItem + visibleItemCount;
                // Load the next page once the last loaded item becomes visible
                if (lastPost > 0 && totalItemCount > 0) {
                    if(lastPost == mThumbIds.size() && !endOfAlbums && lastItem!=lastPost) {
                        lastItem=lastPost;
                        Toast.makeText(LenesAllUsersActivity.this,getString(R.string.bring_more), Toast.LENGTH_SHORT).show();
                        getJson();
                    }
                }
            }
        });

        // The first page is requested 500 ms later on the main thread; the loading dialog shown
        // above covers the wait.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getJson();

            }
        }, 500);
    }


    public void showProgress(Context context) {
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        ProgressBar progressBar=loadingView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingView.show();
    }

    public void hideProgress() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    private void getJson()
    {
        // Page 1 means a fresh start, so both lists and the paging flags are cleared before the
        // request.
        if (currentPage==1){
            mThumbIds.clear();
            lensUsers.clear();
            endOfAlbums=false;
            lastItem=0;
        }
        String url = "https://lenses.example/snapFilters/api/getLensesUsers/?page="+String.valueOf(currentPage);
        HttpHandler httpHandler = new HttpHandler(url,token);
        // Both callbacks post their work to the UI thread, where jsonRun updates the grid and the
        // dialog; an HTTP error only hides the dialog, shows no toast and leaves currentPage
        // unchanged.
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsonRun(result);
                    }
                });
            }
            @Override
            public void onHttpError(final String error) {
                Log.e("HTTP", error);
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
     * Parses a response of the form {"lenses":[{icon, link_lens, title}, ...]}. Each entry adds
     * the icon file name appended to the lenses base path to mThumbIds and a LensUser to
     * lensUsers. An empty array marks the end of paging but still rebuilds the adapter and
     * advances currentPage.
     */
    void jsonRun(String result) {
        if (result!=null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray lensesAr = jsonObject.getJSONArray("lenses");
                if (lensesAr.length()>0)
                {
                    for (int i =0;i<lensesAr.length();i++)
                    {
                        JSONObject lensJson = lensesAr.getJSONObject(i);
                        String url= "http://lenses.example/snapFilters/lenses/"+lensJson.getString("icon");
                        mThumbIds.add(url);
                        String linkLens= lensJson.getString("link_lens");
                        String icon= lensJson.getString("icon");
                        String titleLens= lensJson.getString("title");
                        LensUser lens=new LensUser(linkLens,icon,titleLens);
                        lensUsers.add(lens);

                    }
                }
                else
                    endOfAlbums=true;

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                Log.e("Width",""+width);

                // A new adapter resets the scroll position, so the first visible position is saved
                // and restored for later pages; page 1 starts at the top.
                int index =gridview.getFirstVisiblePosition();
                gridview.setAdapter(new ImageAdapterLens(this, mThumbIds, width));
                if (currentPage!=1)
                    gridview.setSelection(index);
                else
                    gridview.setSelection(0);
                currentPage++;

                hideProgress();

            } catch (final JSONException e) {
                Log.e("Json", "Json parsing error: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_internet),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        } else {
            Log.e("Couldn", "Couldn't get json from server.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_internet),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }


    /**
     * Plays a short sound, then fills the shared popup with a cropped copy of the tapped icon, the
     * title and three buttons: cancel, open the link, or share it. The MediaPlayer releases itself
     * when playback completes.
     */
    public void showLens(ImageView ImgLens, final String LensUrl, String title){
        MediaPlayer player=MediaPlayer.create(this, R.raw.point);
        player.setOnCompletionListener(done -> done.release());
        player.start();
        popup.setContentView(R.layout.popup_lens);

        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnPopCencel= popup.findViewById(R.id.btnPopCencel);
        Button btnLens24= popup.findViewById(R.id.btnLens24);
        Button btnSendFrend=  popup.findViewById(R.id.btnSendFrend);

        RoundedImageView linsImag=popup.findViewById(R.id.linsImag);
        // Null when the icon has not finished loading, which leaves the popup image empty.
        Bitmap bm=convertImageViewToBitmap(ImgLens);
        linsImag.setImageBitmap(bm);

        // A fill of 0 is transparent, so this button gets only an outline drawn in its text color.
        LensViewActivity.setRoundedDrawable(this,btnSendFrend, 0, btnSendFrend.getCurrentTextColor());
        // The cast requires btnLens24's layout background to be a plain color; that color becomes
        // the fill of the rounded shape.
        ColorDrawable colorDrawable = (ColorDrawable) btnLens24.getBackground();
        LensViewActivity.setRoundedDrawable(this,btnLens24, colorDrawable.getColor(), btnLens24.getCurrentTextColor());

        TextView titleLens= popup.findViewById(R.id.titleLens);
        titleLens.setText(title);

        btnPopCencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        btnLens24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(LensUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                popup.dismiss();
            }
        });

        btnSendFrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl(LensUrl);
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Returns the central half in each dimension: a 400x400 bitmap gives the 200x200 region
     * starting at (100,100). Returns null for any drawable that is not a BitmapDrawable, and also
     * when there is no drawable.
     */
    private Bitmap convertImageViewToBitmap(ImageView view){
        // nothing to show before the image has loaded
        if (!(view.getDrawable() instanceof BitmapDrawable))
            return null;
        Bitmap bitmap =((BitmapDrawable)view.getDrawable()).getBitmap();
        Log.e("Width",String.valueOf(bitmap.getWidth()));
        // Crop the centre half of the image
        bitmap=Bitmap.createBitmap(bitmap, bitmap.getWidth()/4, bitmap.getHeight()/4, bitmap.getWidth()/2,bitmap.getHeight()/2);
        return bitmap;
    }

    private void shareTextUrl(String LensUrl) {
        // Sends the link as plain text through the system chooser, with add_my_lens as the
        // subject; the flag asks that the target activity be kept out of recent tasks.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.add_my_lens));
        share.putExtra(Intent.EXTRA_TEXT, LensUrl);

        startActivity(Intent.createChooser(share, getString(R.string.share_lens)));
    }
}
