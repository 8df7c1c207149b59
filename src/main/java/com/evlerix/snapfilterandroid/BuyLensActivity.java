/*
 * Runs a chain of asynchronous steps before Send is enabled: the billing connection, the details
 * query for SKU, then a GET of the free flag. A failure at any step ends the chain with the button
 * still disabled and the progress dialog hidden. sendLens then routes by state: with no token it
 * opens LoginActivity, a free lens goes straight to sendOrder, and otherwise the billing flow
 * runs. In that last case onPurchasesUpdated calls sendOrder only for a result that
 * BuyDesignActivity.isPurchased accepts. sendOrder builds the order from CommonResources and
 * reports through sent, which on success clears the resend state and returns to MainActivity.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Last step of a lens order: buys the lens unless the server says lenses are free, then sends the
 * title, private flag, lens image, GIF files and the sound when there is one.
 */
public class BuyLensActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    static final String SKU = "com.evlerix.snapfilterandroid.lensfilter";
    private BillingClient billingClient;
    /**
     * Needed only on the paid path; it is set before getJson runs, so the button is never enabled
     * without it.
     */
    SkuDetails skuDetails;
    Dialog loadingView;
    Button btnSendLens;
    /**
     * Stays false until the free-flag reply parses; after any error it is still false, but the
     * button also stays disabled.
     */
    boolean isFreeLens = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_lens);
        ((TextView) findViewById(R.id.lensTitleText)).setText(CommonResources.lensTitle);
        ((ImageView) findViewById(R.id.lensImage)).setImageBitmap(CommonResources.lensFinishBitmp);
        btnSendLens = findViewById(R.id.btnSendLens);
        // Send stays disabled until the price and the free flag are known.
        btnSendLens.setEnabled(false);
        // Whichever step ends the chain hides this dialog: a failed setup, a failed query, or
        // either getJson callback.
        showProgress(this);

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A failed setup ends the chain here; no query or free-flag request follows.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    hideProgress();
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SKU))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                        // The free flag is fetched only after the details arrive, so both are
                        // known by the time the button turns on.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null && list.size() > 0) {
                            skuDetails = list.get(0);
                            getJson();
                        } else {
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * HttpHandler calls back on OkHttp's thread, so each callback posts its work with
     * runOnUiThread before touching the dialog, the button or toasts.
     */
    private void getJson() {
        HttpHandler httpHandler = new HttpHandler("http://api.example/snapFilters/api/appFree", null);
        httpHandler.getJSON(new HttpHandler.Result() {
            @Override
            public void getResult(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        try {
                            // Only the exact string "1" makes the lens free; "0" or "yes" both
                            // leave it paid. A missing key throws JSONException, which leaves the
                            // button disabled.
                            isFreeLens = new JSONObject(result).getString("is_free_lens").equals("1");
                            btnSendLens.setEnabled(true);
                        } catch (JSONException e) {
                            Log.e("Json", "Json parsing error: " + e.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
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

    /**
     * Read fresh on each call, so a sign-in made through LoginActivity counts the next time Send
     * is tapped.
     */
    String token() {
        return getSharedPreferences("Login", MODE_PRIVATE).getString("token", null);
    }

    /** Send button: sign in first; a free lens is sent at once, any other is bought first. */
    public void sendLens(View view) {
        // Not signed in: only the login screen opens, and the user taps Send again afterwards.
        if (token() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isFreeLens) {
            sendOrder();
        } else {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A pending purchase is not PURCHASED, so it gets the not-completed toast and no order is
        // sent.
        if (BuyDesignActivity.isPurchased(billingResult, list, SKU)) {
            sendOrder();
        } else {
            Toast.makeText(this, getString(R.string.buy_not_completed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog is shown here because the free path calls sendOrder straight from sendLens, with
     * no dialog up.
     */
    void sendOrder() {
        showProgress(this);
        // resendId holds lensIdResent only when isResent is 1; otherwise it is "0".
        OrderSender sender = new OrderSender()
                .field("title", CommonResources.lensTitle)
                .field("isPrivate", String.valueOf(CommonResources.isPrivateLens))
                .field("resendId", CommonResources.isResent == 1 ? CommonResources.lensIdResent : "0")
                .image(CommonResources.lensFinishBitmp);
        try {
            // Each GIF uri is added with the same part name "gifs" and file name "lens.gif", one
            // call per uri in list order; an empty list adds none.
            for (Uri uri : CommonResources.imgagesUriGif) {
                sender.file(this, "gifs", "lens.gif", "image/gif", uri);
            }
            // The sound is optional: a null audioPath sends the order with no sound part.
            if (CommonResources.audioPath != null) {
                sender.file(this, "sound", "sound.3gp", "audio/3gpp", Uri.fromFile(new File(CommonResources.audioPath)));
            }
        } catch (IOException e) {
            // A file that cannot be read stops the order before anything is sent, and it is
            // reported through sent(false) just like a failed send.
            Log.e("LENS", "file not read: " + e.getMessage());
            sent(false);
            return;
        }
        // The outcome arrives as a boolean and is passed to sent, which hides the dialog shown at
        // the top of this method.
        sender.send(this, "https://lenses.example/snapFilters/api/sendLens", token(), new OrderSender.Result() {
            @Override
            public void onSent(boolean sent) {
                sent(sent);
            }
        });
    }

    /**
     * Shared end point for both failures (file read and send) and for success; after a failure the
     * user stays here and can retry with the order state unchanged.
     */
    void sent(boolean sent) {
        hideProgress();
        if (!sent) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.buy_order_sent), Toast.LENGTH_LONG).show();
        // Cleared only after success, so a failed send can be retried as the same resend.
        CommonResources.isResent = 0;
        CommonResources.lensIdResent = "0";
        Intent main = new Intent(this, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
    }

    /**
     * Non-cancelable, untitled dialog with a transparent window that shows only the loading_snap
     * progress bar.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection so that it does not outlive the activity.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
