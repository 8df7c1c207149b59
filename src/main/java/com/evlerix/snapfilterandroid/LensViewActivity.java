/*
 * Shows the details of one Lens passed in the launching intent, using a layout chosen by text
 * direction. For processing and live lenses it shows the icon, and tapping the icon opens a popup
 * to open or share the lens URL. For rejected lenses it shows the rejection reason instead and,
 * when allowed, a resend button whose confirmation flags the lens in CommonResources and returns
 * to MainActivity. setRoundedDrawable is static and LenesAllUsersActivity also uses it to style
 * the same popup buttons.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import java.util.Locale;

public class LensViewActivity extends AppCompatActivity {
    Lens lensObj;
    private ConstraintLayout mConstraintLayout;
    ImageView lensImageView;
    Dialog popup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Left-to-right locales get activity_lens_en_view and others get activity_lens_view; both
        // must contain the views looked up below.
        boolean isEnglish = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                == ViewCompat.LAYOUT_DIRECTION_LTR;
        if (isEnglish){
            setContentView(R.layout.activity_lens_en_view);
        } else{
            setContentView(R.layout.activity_lens_view);
        }
        popup = new Dialog(this);
        mConstraintLayout = findViewById(R.id.mainLens);
        mConstraintLayout.setBackgroundColor(Color.rgb(230,230,230));
        TextView lensTitleText=findViewById(R.id.lensTitleText);
        TextView LensStutsText=findViewById(R.id.LensStutsText);
        lensImageView=findViewById(R.id.LensIconImage);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbarlensview);
        TextView mTitle =  mActionBarToolbar.findViewById(R.id.toolbarlensview_title);
        mTitle.setTextColor(Color.BLACK);
        setSupportActionBar(mActionBarToolbar);
        mTitle.setText(getString(R.string.lens_detels));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The launching intent must carry a Serializable Lens under the key lensObj.
        lensObj =(Lens) getIntent().getExtras().getSerializable("lensObj");
        lensTitleText.setText(lensObj.title);
        String text="";
        // A status other than "0", "1" or "2" leaves the text empty and keeps the view's own
        // color.
        if (lensObj.status.equals("0"))
        {
            LensStutsText.setTextColor(Color.rgb(255,128,0));
            text=getString(R.string.processing);
        }
        else if (lensObj.status.equals("1"))
        {
            LensStutsText.setTextColor(Color.rgb(0,128,0));
            text=getString(R.string.live);
        }
        else if (lensObj.status.equals("2"))
        {
            LensStutsText.setTextColor(Color.RED);
            text=getString(R.string.rejected);
        }
        LensStutsText.setText(text);

        String link="http://lenses.example/snapFilters/lenses/"+lensObj.icon;
        Log.d("link",lensObj.icon);

        Button btnResnt=findViewById(R.id.btnResnt);
        TextView titb=findViewById(R.id.titb);
        TextView regetText=findViewById(R.id.regetText);
        // Set for every status but made visible only for rejected lenses.
        regetText.setText(lensObj.msg_reject_ar);
        // Rejected lenses swap the icon for the reason text, and the resend button appears only
        // when is_resend is "1".
        if (lensObj.status.equals("2"))
        {
            regetText.setVisibility(View.VISIBLE);
            titb.setText(getString(R.string.reason_for_rejection));
            lensImageView.setVisibility(View.GONE);
            if (lensObj.is_resend.equals("1")){
                btnResnt.setVisibility(View.VISIBLE);
            } else {
                btnResnt.setVisibility(View.GONE);
            }
        }
        else
        {
            titb.setText(getString(R.string.snapcode));
            lensImageView.setVisibility(View.VISIBLE);
            btnResnt.setVisibility(View.GONE);
            regetText.setVisibility(View.GONE);
            // The icon load and the click handler that opens showLens are wired up only for lenses
            // that are not rejected.
            Picasso.get()
                    .load(link)
                    .fit()
                    .into(lensImageView);

            lensImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLens();
                }
            });
        }

    }


    /**
     * Gives a view a rectangle background with 70 px corners filled with backColor; a borderColor
     * of 0 means no outline, any other value a 2 px stroke. A backColor of 0 gives a transparent
     * fill, which is how outline-only buttons are drawn.
     */
    static public void setRoundedDrawable(Context context, View view, int backColor, int borderColor) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(70);
        gradient.setColor(backColor);
        if (borderColor!=0)
            gradient.setStroke(2, borderColor);
        view.setBackground(gradient);
    }

    /**
     * Builds the same popup as LenesAllUsersActivity from lensObj: a sound plays and releases
     * itself when done, the image is a centre crop of lensImageView, and the buttons cancel, open
     * lensObj.url, or share it. The Dialog created in onCreate is reused on every call.
     */
    public void showLens(){
        MediaPlayer player=MediaPlayer.create(this, R.raw.point);
        player.setOnCompletionListener(done -> done.release());
        player.start();
        popup.setContentView(R.layout.popup_lens);

        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnPopCencel= popup.findViewById(R.id.btnPopCencel);
        Button btnLens24= popup.findViewById(R.id.btnLens24);
        Button btnSendFrend=  popup.findViewById(R.id.btnSendFrend);

        RoundedImageView linsImag=popup.findViewById(R.id.linsImag);
        // Null if the view does not yet hold a BitmapDrawable, which leaves the popup image blank.
        Bitmap bm=convertImageViewToBitmap(lensImageView);
        linsImag.setImageBitmap(bm);

        setRoundedDrawable(this,btnSendFrend, 0, btnSendFrend.getCurrentTextColor());
        // The cast assumes the layout gives btnLens24 a solid color background; that color is kept
        // as the rounded fill.
        ColorDrawable colorDrawable = (ColorDrawable) btnLens24.getBackground();
        setRoundedDrawable(this,btnLens24, colorDrawable.getColor(), btnLens24.getCurrentTextColor());

        TextView titleLens= popup.findViewById(R.id.titleLens);
        titleLens.setText(lensObj.title);

        btnPopCencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        btnLens24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(lensObj.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                popup.dismiss();
            }
        });

        btnSendFrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Keeps the central half in each dimension: a 300x200 bitmap yields the 150x100 region
     * starting at (75,50).
     */
    private Bitmap convertImageViewToBitmap(ImageView view){
        // nothing to show before the image has loaded
        if (!(view.getDrawable() instanceof BitmapDrawable))
            return null;
        Bitmap bitmap =((BitmapDrawable)view.getDrawable()).getBitmap();
        // Crop the centre half of the image
        bitmap=Bitmap.createBitmap(bitmap, bitmap.getWidth()/4, bitmap.getHeight()/4, bitmap.getWidth()/2,bitmap.getHeight()/2);
        return bitmap;
    }


    /**
     * Shares lensObj.url as plain text through a chooser; the flag asks that the target activity
     * be kept out of recent tasks.
     */
    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.add_my_lens));
        share.putExtra(Intent.EXTRA_TEXT, lensObj.url);

        startActivity(Intent.createChooser(share, getString(R.string.share_lens)));
    }

/**
 * Asks for confirmation before a resend. On OK it records isResent = 1 and the lens id in
 * CommonResources, then starts MainActivity with CLEAR_TOP, which removes any activities above an
 * existing MainActivity in the task. Cancelling the dialog changes nothing.
 */
public void resnetAction(View view)
{
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.design_egin));
    builder.setCancelable(true);
    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            CommonResources.isResent=1;
            CommonResources.lensIdResent=lensObj.id;
            Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();

}


}
