/*
 * Sells one in-app product through Play Billing. onCreate connects the BillingClient and queries
 * the details of SKU, and the buy button is enabled only once those details arrive, which is what
 * gives buyDesign a skuDetails to launch with. The purchase outcome comes back to
 * onPurchasesUpdated, which judges it with the static isPurchased (BuyLensActivity shares this
 * check). When a login token is stored it posts CommonResources.photoFinishBitmap, and it moves on
 * to FinishBuyActivity without waiting for that post to finish. The billing connection is ended in
 * onDestroy.
 */
package com.evlerix.snapfilterandroid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.Collections;
import java.util.List;

/**
 * Shows the design and buys it. Once paid, the design is recorded on the server for a signed-in
 * user and FinishBuyActivity shows and saves it; unpaid, nothing is saved or sent.
 */
public class BuyDesignActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Product id used both for the details query and for matching purchases; BuyLensActivity uses
     * its own id with the same isPurchased check.
     */
    static final String SKU = "com.evlerix.snapfilterandroid.designfilter";
    private BillingClient billingClient;
    /**
     * Set only in the details callback; if the query fails it stays null and the button is never
     * enabled.
     */
    SkuDetails skuDetails;
    Button btnBuyDesign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_design);
        ((ImageView) findViewById(R.id.designImage)).setImageBitmap(CommonResources.photoFinishBitmap);
        btnBuyDesign = findViewById(R.id.btnBuyDesign);
        // Buy stays disabled until the product's details arrive.
        btnBuyDesign.setEnabled(false);

        // enablePendingPurchases must be called before build; setListener(this) routes every
        // purchase outcome to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Setup is asynchronous, so the details query can only start inside this callback once the
        // service reports OK; a failed setup leaves the button disabled.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Collections.singletonList(SKU))
                            .setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                            // One SKU was requested, so only the first entry is used; an empty
                            // list or a non-OK code leaves the button disabled.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && list != null && list.size() > 0) {
                                skuDetails = list.get(0);
                                btnBuyDesign.setEnabled(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Click handler that takes a View; it starts the Play purchase sheet, and the outcome is
     * delivered later to onPurchasesUpdated rather than returned here.
     */
    public void buyDesign(View view) {
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A cancelled, failed or still pending purchase all land here: a pending one is not
        // PURCHASED, so the user gets the not-completed toast and stays on this screen.
        if (!isPurchased(billingResult, list, SKU)) {
            Toast.makeText(this, getString(R.string.buy_not_completed), Toast.LENGTH_LONG).show();
            return;
        }
        // Token stored by LoginActivity in the "Login" preferences; null means the user has not
        // signed in, and the design is then neither recorded nor sent.
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", null);
        // Signed-in users get the design listed under their purchased designs.
        if (token != null) {
            // The result of the send is only logged, and the next screen opens whether the send
            // succeeds or fails.
            new OrderSender().image(CommonResources.photoFinishBitmap)
                    .send(this, "https://api.example/snapFilters/api/sendDesign", token, new OrderSender.Result() {
                        @Override
                        public void onSent(boolean sent) {
                            Log.i("DESIGN", "recorded: " + sent);
                        }
                    });
        }
        // finish drops this screen, so Back from FinishBuyActivity does not return to the buy
        // button.
        startActivity(new Intent(this, FinishBuyActivity.class));
        finish();
    }

    /** True when the result is OK and holds a PURCHASED purchase of sku. */
    static boolean isPurchased(BillingResult billingResult, List<Purchase> list, String sku) {
        // A null list or a non-OK code returns false without looking at any purchases. Example: an
        // OK result whose one purchase lists sku but has state PENDING gives false; the same
        // purchase in state PURCHASED gives true.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSkus().contains(sku)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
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
