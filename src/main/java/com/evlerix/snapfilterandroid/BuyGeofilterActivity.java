/*
 * Shows the geofilter order held in the CommonResources fields and, on Send, posts those fields
 * plus the design image through OrderSender with the stored login token. If there is no token,
 * Send opens LoginActivity instead, and the user must tap Send again after signing in. A
 * non-cancelable progress dialog covers the wait. A successful send clears the resend state and
 * returns to MainActivity.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Last step of a geofilter order: shows what is ordered and sends it with the design image; a
 * resent order carries the id of the rejected one.
 */
public class BuyGeofilterActivity extends AppCompatActivity {
    /**
     * The dialog currently shown, or null when none is; hideProgress resets it, so calling
     * hideProgress again does nothing.
     */
    Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_geofilter);
        ((TextView) findViewById(R.id.geofilterOrderText)).setText(getString(R.string.buy_geofilter_order,
                CommonResources.titleGeoFilter, CommonResources.startDateGeoFilter,
                CommonResources.endDateGeoFilter, CommonResources.durationGeoFilter,
                CommonResources.geoFilterLocation));
        ((ImageView) findViewById(R.id.geofilterImage)).setImageBitmap(CommonResources.photoFinishBitmap);
    }

    /** Send button: sign in first, then post the order. */
    public void sendGeofilter(View view) {
        // With a null token the login screen opens and nothing is posted; the order fields stay as
        // they are for the next tap.
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", null);
        if (token == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Because the dialog cannot be cancelled, it blocks a second tap while the order is in
        // flight.
        showProgress(this);
        // resendId holds geoIdResent only when isResentGeo is 1; otherwise it is "0". For example,
        // isResentGeo 0 sends "0" whatever geoIdResent holds.
        new OrderSender()
                .field("title", CommonResources.titleGeoFilter)
                .field("startDate", CommonResources.startDateGeoFilter)
                .field("endDate", CommonResources.endDateGeoFilter)
                .field("duration", CommonResources.durationGeoFilter)
                .field("location", CommonResources.geoFilterLocation)
                .field("resendId", CommonResources.isResentGeo == 1 ? CommonResources.geoIdResent : "0")
                .image(CommonResources.photoFinishBitmap)
                .send(this, "https://filters-host.example/snapFilters/api/sendGeofilter", token, new OrderSender.Result() {
                    @Override
                    public void onSent(boolean sent) {
                        // Hidden before either branch, so the dialog never stays up after a reply.
                        hideProgress();
                        if (!sent) {
                            Toast.makeText(BuyGeofilterActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(BuyGeofilterActivity.this, getString(R.string.buy_order_sent), Toast.LENGTH_LONG).show();
                        // Reset only after a successful send, so the next order starts as a new
                        // one and not as a resend; durationGeo is cleared along with it.
                        CommonResources.isResentGeo = 0;
                        CommonResources.geoIdResent = "0";
                        CommonResources.durationGeo = "";
                        Intent main = new Intent(BuyGeofilterActivity.this, MainActivity.class);
                        // If MainActivity is already in the task, CLEAR_TOP pops the order screens
                        // that sit above it.
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);
                    }
                });
    }

    /**
     * Builds a dialog with no title and a transparent window, so only the progress bar of the
     * loading_snap layout shows.
     */
    public void showProgress(Context context) {
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingView.setCancelable(false);
        loadingView.show();
    }

    public void hideProgress() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }
}
