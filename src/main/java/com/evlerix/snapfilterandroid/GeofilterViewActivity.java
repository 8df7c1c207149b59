/*
 * Shows the details of one geofilter received as the Serializable extra "geofilterObj". onCreate
 * picks the left-to-right or right-to-left layout, then fills the title, status label and colour,
 * the reformatted dates, the metrics, the reject message and the resend button from that object.
 * The map fragment loads asynchronously, and onMapReady centres it on filterLocation with a
 * marker. Tapping the image opens a zoomable viewer, and a long press offers a bottom sheet that
 * saves the bitmap as a PNG on external storage. The resend button asks for confirmation, stores
 * the filter's id and duration in CommonResources, and returns to MainActivity.
 */
package com.evlerix.snapfilterandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class GeofilterViewActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    /**
     * Set once in onCreate from the intent extra; setMap, resnetAction and
     * showDialogNotificationAction all read it later, so every later call depends on onCreate
     * having stored it.
     */
    Geofilter geofilterObj = null;
    private GoogleMap mMap = null;

    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A left-to-right default locale selects the "_en" layout and any right-to-left locale
        // selects the other one. Both layouts must contain every view id that is looked up below.
        boolean isEnglish = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR;

        if (isEnglish) {
            setContentView(R.layout.activity_geofilter_en_view);
        } else {
            setContentView(R.layout.activity_geofilter_view);
        }
        mConstraintLayout = findViewById(R.id.mainGeo);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady. setMap runs only after onCreate has returned,
        // so geofilterObj is already set by then.
        mapFragment.getMapAsync(this);
        mConstraintLayout.setBackgroundColor(Color.rgb(230, 230, 230));

        Toolbar geoviewToolbar = findViewById(R.id.toolbargeoview);
        final TextView geoviewText = geoviewToolbar.findViewById(R.id.toolbargeoview_title);
        geoviewText.setTextColor(Color.BLACK);
        // setting toolbar as your ActionBar
        setSupportActionBar(geoviewToolbar);

        // hiding default title of ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setting your own title
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must put this extra, or bundle is null and the cast has no object.
        // GeofiltersSentActivity supplies it under the same key.
        geofilterObj = (Geofilter) bundle.getSerializable("geofilterObj");
        geoviewText.setText(geofilterObj.title);

        final Button btnGeoResent = findViewById(R.id.btnResntGeo);
        LinearLayout linerMsg = this.findViewById(R.id.linermesg);
        // The message row shows only for status "4". Within it, the resend button shows only when
        // is_resend is "1", so status "4" with is_resend "0" shows the message without the button.
        if (geofilterObj.status.equals("4")) {
            linerMsg.setVisibility(View.VISIBLE);
            if (geofilterObj.is_resend.equals("1")) {
                btnGeoResent.setVisibility(View.VISIBLE);
            } else {
                btnGeoResent.setVisibility(View.GONE);
            }
        } else {
            btnGeoResent.setVisibility(View.GONE);
            linerMsg.setVisibility(View.GONE);
        }

        String url = "http://filters-host.example/snapFilters/geofilters/" + geofilterObj.filter;
        Log.e("URL", url);
        // Fresco is initialised before the tap listener is set, because the ImageViewer opened on
        // tap draws with Fresco. The inline image itself is loaded by Picasso.
        Fresco.initialize(this);

        final ImageView imageView = this.findViewById(R.id.image_filter);
        Picasso.get().load(url).into(imageView);
        // ImageViewer takes an array of sources, so the single URL is wrapped in a one-element
        // array and the viewer opens on that one image.
        final String[] listimages = {url};
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ImageViewer.Builder(GeofilterViewActivity.this, listimages).allowZooming(true).show();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("LongClick", "OK");
                // nothing to save before the image has loaded
                if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                    return true;
                }
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                showSaveNotificationAction(bitmap);
                // Returning true consumes the long press, so the plain click that opens the viewer
                // does not also fire. This holds even when nothing was loaded yet.
                return true;
            }
        });


        LinearLayout metricsView = this.findViewById(R.id.metrics_view);
        // Metrics show only for status "3" and only when all three counters are non-zero. For
        // example, swipes "12", uses "0", views "40" hides the whole row. INVISIBLE keeps the
        // row's space in the layout, unlike GONE.
        if (geofilterObj.status.equals("3")) {

            if (geofilterObj.swipes.equals("0") || geofilterObj.uses.equals("0") || geofilterObj.views.equals("0")) {
                metricsView.setVisibility(View.INVISIBLE);
            } else {
                TextView swipesText = this.findViewById(R.id.swipeslab);
                TextView usesText = this.findViewById(R.id.usesleb);
                TextView viewsText = this.findViewById(R.id.viewsleb);

                swipesText.setText(geofilterObj.swipes);
                usesText.setText(geofilterObj.uses);
                viewsText.setText(geofilterObj.views);
            }
        } else {
            metricsView.setVisibility(View.INVISIBLE);
        }

        TextView rejectMessageText = findViewById(R.id.regetGeoText);
        // The reject text is always filled, but it is visible only through the message row, which
        // is shown for status "4".
        rejectMessageText.setText(geofilterObj.msg_reject_ar);
        TextView geofilterStuts = findViewById(R.id.geoStutsText);
        // Any status other than "0" to "4" leaves this empty and keeps the layout's text colour.
        String status = "";
        if (geofilterObj.status.equals("0")) {
            geofilterStuts.setTextColor(Color.rgb(255, 128, 0));
            status = getString(R.string.waiting);
        } else if (geofilterObj.status.equals("1")) {
            geofilterStuts.setTextColor(Color.rgb(0, 128, 0));
            status = getString(R.string.accepted);
        } else if (geofilterObj.status.equals("2")) {
            geofilterStuts.setTextColor(Color.BLUE);
            status = getString(R.string.live);
        } else if (geofilterObj.status.equals("3")) {
            geofilterStuts.setTextColor(Color.BLACK);
            status = getString(R.string.complete);
        } else if (geofilterObj.status.equals("4")) {
            geofilterStuts.setTextColor(Color.RED);
            status = getString(R.string.rejected);
        }

        TextView startDateText = findViewById(R.id.startDateText);
        // The raw server strings are set first, so if either date fails to parse below, both
        // fields keep the raw text.
        startDateText.setText(geofilterObj.startDate);
        TextView endDateText = findViewById(R.id.endDateText);
        endDateText.setText(geofilterObj.endDate);
        geofilterStuts.setText(status);

        // The input must match the server pattern with a numeric zone offset such as +0300. The
        // output is day-month-year with a 12-hour clock and AM/PM marker. Both formatters use the
        // default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        SimpleDateFormat displayFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

        try {
            // If the start date parses but the end date fails, neither field is reformatted,
            // because the setText calls come after both parses.
            Date startD = formatter.parse(geofilterObj.startDate);
            Date endD = formatter.parse(geofilterObj.endDate);
            Log.e("START", String.valueOf(startD));

            startDateText.setText(displayFormatter.format(startD));
            endDateText.setText(displayFormatter.format(endD));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Listen Click BTN Resnet
        btnGeoResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resnetAction();
            }
        });
    }

    /**
     * Writes to the root of external storage under a random UUID name, so repeated saves never
     * overwrite one another. A write failure shows the failure toast and returns before the media
     * scan.
     */
    public void saveImage(Bitmap bmImage) {
        String fName = "/filter_" + UUID.randomUUID().toString() + ".png";
        File file = new File(Environment.getExternalStorageDirectory().toString() + fName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 60.
            bmImage.compress(Bitmap.CompressFormat.PNG, 60, out);
            out.flush();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(this, getString(R.string.save_the_filter_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // Scanning registers the new file with the media store so it appears in gallery apps. The
        // completion callback may arrive off the main thread, so the success toast is posted
        // through runOnUiThread.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                toastView();
                            }
                        });
                    }
                });
    }

    void toastView() {
        Toast.makeText(this, getString(R.string.save_the_filter_successfully), Toast.LENGTH_LONG).show();
    }

    // Listen Click Button Resent Action
    public void resnetAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the message show for the Alert time
        builder.setMessage(getString(R.string.design_egin));
        builder.setCancelable(true);
        // Set Ok Button on Dialog
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel the dialog
                dialog.cancel();
                // These static fields hand the resend request to MainActivity. They are written
                // before startActivity so MainActivity sees them when it resumes or is created.
                CommonResources.isResentGeo = 1;
                CommonResources.geoIdResent = geofilterObj.id;
                CommonResources.durationGeo = geofilterObj.durationGeo;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes every activity above an existing MainActivity in the task, so
                // this screen and the list screen close.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    private void setMap(GoogleMap googleMap) {
        mMap = googleMap;
        // The map is a fixed preview. Scrolling is off and no zoom buttons are shown, though other
        // gestures keep their defaults.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        String latlong = geofilterObj.filterLocation;
        // filterLocation must be "lat,lng" in plain decimal. For example, "24.7,46.6" gives li
        // 24.7 and ln 46.6. A value without a comma, or one that is not numeric, throws here.
        String[] split = latlong.split(",");
        double li = Double.parseDouble(split[0]);
        double ln = Double.parseDouble(split[1]);
        LatLng area = new LatLng(li, ln);

        // Zoom 18 is street level. moveCamera is immediate, so the camera target read back right
        // after equals area, and the marker sits exactly on the filter location.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(area, 18f));
        CameraPosition cameraPosition = mMap.getCameraPosition();
        mMap.addMarker(new MarkerOptions()
                .position(cameraPosition.target)
                .title(geofilterObj.title));
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The Maps SDK delivers onMapReady on the main thread, where runOnUiThread runs the
        // Runnable at once. setMap therefore runs synchronously here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMap(googleMap);
            }
        });
    }


    /**
     * Reuses the sheet_action_map layout with its title changed to the save prompt; its map_googel
     * view acts as the save button. The bitmap is captured when the sheet opens and is saved only
     * if that button is pressed.
     */
    private void showSaveNotificationAction(final Bitmap bitmap) {
        try {
            View view = getLayoutInflater().inflate(R.layout.sheet_action_map, null);

            TextView txt_title = view.findViewById(R.id.txt_title);
            String text = getString(R.string.save_the_filter);
            txt_title.setText(text);

            final BottomSheetDialog mBottomDialogNotificationAction = new BottomSheetDialog(this);
            mBottomDialogNotificationAction.setContentView(view);
            mBottomDialogNotificationAction.show();

            view.findViewById(R.id.map_googel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.save");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    saveImage(bitmap);

                }
            });

            view.findViewById(R.id.cancel_sheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.cancel");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();

                }
            });

            // design_bottom_sheet is the container the Material BottomSheetDialog wraps around the
            // content. Clearing its background lets the inflated layout's own background and shape
            // show. The lookup works only after show(), which is why it comes last.
            FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same sheet as the save action, but with the layout's own title. Its button opens a Google
     * Maps search for the raw "lat,lng" string through openWebPage.
     */
    private void showDialogNotificationAction() {
        try {
            View view = getLayoutInflater().inflate(R.layout.sheet_action_map, null);


            final BottomSheetDialog mBottomDialogNotificationAction = new BottomSheetDialog(this);
            mBottomDialogNotificationAction.setContentView(view);
            mBottomDialogNotificationAction.show();

            view.findViewById(R.id.map_googel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.map_googel");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    openWebPage("http://maps.google.com/maps?q=" + geofilterObj.filterLocation);

                }
            });

            view.findViewById(R.id.cancel_sheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.cancel");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();

                }
            });

            FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no installed app handles the URL, and then nothing
        // happens. Without this check, startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
