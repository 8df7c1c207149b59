/*
 * Shows a three-row list of purchasable filter products, filling in store prices and server
 * purchase flags before the list appears. onCreate shows a blocking loading dialog, connects the
 * billing client and wires the toolbar and row clicks. Once billing connects, initiate looks up
 * the two in-app prices and writes them into prices, getJson fetches the flags, and jsonRun builds
 * the adapter and hides the dialog. A failed price query, HTTP error or bad JSON hides the dialog
 * without setting an adapter. Row clicks read the purchase flags and shared CommonResources state
 * to pick the next screen or dialog, and back navigation clears that shared state.
 */
package com.evlerix.snapfilterandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsViewActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    ListView listView;
    /**
     * Per-row arrays indexed by list position; titles, prices, diss and detels come from
     * string-array resources in onCreate, and initiate later overwrites every entry of prices in
     * place.
     */
    String titles[];
    String prices[];
    String diss[];
    String detels[];
    /**
     * Per-row free markers built in jsonRun; only the third entry can become "1", taken from the
     * server's is_free_lens.
     */
    String isFree[];
    /**
     * Blocking progress dialog, null whenever nothing is showing, which lets hideProgress be
     * called more than once.
     */
    Dialog loadingView;
    private BillingClient billingClient;
    /**
     * Row icons, one per position, in the same order as the string arrays.
     */
    Integer[] images = {
            R.drawable.save_filter,
            R.drawable.icon_app2,
            R.drawable.lens_filter
    };
    /**
     * Purchase flags where 1 lets the geofilter or lens row open its flow and any other value
     * shows the stop alert; they start at 1 and jsonRun overwrites them before the adapter is set,
     * so the list has no rows to click before then.
     */
    int is_buy_geofilter = 1 ;
    int  is_buy_lens = 1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_view);
        // The dialog is not cancelable, so the screen stays blocked until a billing or network
        // callback hides it.
        showProgress(this);
        //here we setup billing client
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // connect the billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a successful setup continues to the price query.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    initiate();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // get arrays from resources
        titles = getResources().getStringArray(R.array.titles);
        prices = getResources().getStringArray(R.array.prices);
        diss = getResources().getStringArray(R.array.diss);
        detels = getResources().getStringArray(R.array.detels);
        listView = findViewById(R.id.listView);
        //set title toolbar.
        Toolbar toolbar=  findViewById(R.id.toolbar2);
        // The toolbar's own title text is copied into the custom black title view, and the action
        // bar's default title is then hidden so it is not drawn twice.
        TextView mTxtTitle =  toolbar.findViewById(R.id.toolbar_title);
        mTxtTitle.setTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        mTxtTitle.setText(toolbar.getTitle());
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0, and row 1 when its flag is 1, first check the shared GIF list: if it has
                // entries, showAlert asks for confirmation and opens the same screen on continue.
                if(position == 0 ){
                    if(CommonResources.imgagesGif.size() > 0){
                        showAlert(getString(R.string.no_animations_geofilter), position);
                    } else {
                        Intent intent = new Intent(ProductsViewActivity.this, BuyDesignActivity.class);
                        startActivity(intent);
                    }
                }
                if(position == 1){
                    if(is_buy_geofilter == 1 ){
                        if(CommonResources.imgagesGif.size() > 0 ){
                            showAlert(getString(R.string.no_animations_geofilter), position);
                        } else {
                            Intent intent = new Intent(ProductsViewActivity.this, TitleGeofilterActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Log.i("BUY", "NOT BUY GEOFILTER");
                        alertBuyStop();
                    }
                }
                if(position == 2){
                    if(is_buy_lens == 1 ){
                        // isResent == 1 clears the shared lens title and goes straight to the
                        // recorder; any other value opens the lens title screen first.
                        if(CommonResources.isResent == 1){
                            CommonResources.lensTitle = "";
                            Intent intent = new Intent(ProductsViewActivity.this, AudioRecorderActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ProductsViewActivity.this, TitleLensActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Log.i("BUY", "NOT BUY LENS");
                        alertBuyStop();
                    }
                }
            }
        });
    }
    /*
        Call this method once we get connection with the billingClient
        we here query the details about our items
        * */
    private void initiate() {
        // Both SKUs are queried as one-time in-app products in a single request.
        List<String> skuList = new ArrayList<>();
        skuList.add("com.evlerix.snapfilterandroid.designfilter");
        skuList.add("com.evlerix.snapfilterandroid.lensfilter");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // query the sku details
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK result with no details hides the dialog the same way an error result
                    // does.
                    if (list != null && list.size() > 0) {
                        String designPrice = "";
                        String lensPrice = "";
                        // The order of the returned list does not matter; a SKU missing from it
                        // keeps its empty price, so its row shows the price label followed by a
                        // space and nothing else.
                        for (SkuDetails skuDetails : list) {
                            String sku = skuDetails.getSku();
                            if(sku.equals("com.evlerix.snapfilterandroid.designfilter")){
                                designPrice = skuDetails.getPrice();
                            }
                            if(sku.equals("com.evlerix.snapfilterandroid.lensfilter")){
                                lensPrice = skuDetails.getPrice();
                            }
                        }
                        // Rows 0 and 2 get the price label plus the store price, e.g. a label
                        // "Price" and a price "$1.99" give "Price $1.99"; row 1 always shows the
                        // fixed prices2 text.
                        prices[0]= getString(R.string.price)+ " " + designPrice ;
                        prices[1] = getString(R.string.prices2) ;
                        prices[2]= getString(R.string.price)+ " " + lensPrice ;
                        // The server flags are fetched only after the prices are written, so the
                        // adapter built in jsonRun sees the store prices.
                        getJson();
                    } else {
                        hideProgress();
                    }
                } else {
                    hideProgress();

                }
            }
        });
    }

    public void showProgress(Context context) {
        loadingView = new Dialog(context);
        // A title-less dialog with a transparent window background, so only the loading layout is
        // visible.
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(R.layout.loading_snap);
        loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        loadingView.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingView.setCancelable(false);
        loadingView.show();
    }

    public void hideProgress() {
        // The null check and reset make repeat calls harmless, which matters because the billing,
        // HTTP and JSON paths and onDestroy all call this.
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if no callback has done so already, then closes the billing
        // connection opened in onCreate.
        hideProgress();
        if(billingClient!= null){
            // must end connection with client
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
    }

    private void getJson(){

        HttpHandler httpHandler = new HttpHandler("http://api.example/snapFilters/api/appFree",null);
        // Both HTTP callbacks post their work with runOnUiThread before touching views, because
        // jsonRun sets the adapter and both paths dismiss the dialog.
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
            public void onHttpError(String error) {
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
     * Reads three flags from the response, e.g.
     * {"is_free_lens":"1","is_buy_geofilter":0,"is_buy_lens":1} gives isFree {"0","0","1"} and
     * makes the geofilter row show the stop alert. A missing key or non-JSON text lands in the
     * catch, which hides the dialog and shows the no-internet toast without setting an adapter.
     */
    void jsonRun(String jsonData){
        try {
            //Getting the whole JSON object from the response
            JSONObject response = new JSONObject(jsonData);
            String is_free_lens = response.getString("is_free_lens");
            is_buy_geofilter = response.getInt("is_buy_geofilter");
            is_buy_lens = response.getInt("is_buy_lens");
            String free = "0";
            // Any value other than "1" keeps the lens row marked as not free.
            if(is_free_lens.equals("1")){
                free = "1";
            }
            isFree = new String[]{"0" , "0", free};
            // The adapter receives the prices array as rewritten by initiate, together with the
            // resource arrays, icons and free markers, all indexed by the same position.
            CustomListview customListview = new CustomListview(ProductsViewActivity.this, titles, prices, diss, detels, images ,isFree );
            listView.setAdapter(customListview);
            hideProgress();
        } catch (JSONException e) {
            Log.e("Json", "Json parsing error: " + e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    Toast.makeText(getApplicationContext(),getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Has a single neutral OK button; tapping it only closes the dialog.
     */
    private void alertBuyStop(){
        String title =  getString(R.string.buy_not_new);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setMessage(title);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        dialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is routed to onBackPressed and reported as
        // handled; repeated events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Clears the shared GIF lists and captured bitmaps so the next visit starts empty;
        // assigning new lists rather than null keeps the size checks in the click handler valid.
        CommonResources.imgagesGif = new ArrayList<>();
        CommonResources.imgagesUriGif = new ArrayList<>();
        CommonResources.photoFinishBitmap = null;
        CommonResources.lensFinishBitmp = null;
        CommonResources.shootBitmapGeofilter = null;
        Log.e("Back","onKeyDown >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        finish ();
        // Zero for both animation resources removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Bottom-sheet confirmation used by rows 0 and 1; continue opens BuyDesignActivity for index 0
     * or TitleGeofilterActivity for index 1, and any other index only closes the sheet.
     */
    private void showAlert(String title, int index ) {
        try{
            int alert_id =  R.layout.alert_app_layout;
            // Left-to-right configurations use the _en variant of the alert layout; every other
            // direction uses the default one.
            if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR){
                alert_id =  R.layout.alert_app_en_layout;
            }
            View view = getLayoutInflater().inflate(alert_id, null);
            ((TextView)view.findViewById(R.id.txt_alert)).setText(title);
            final  BottomSheetDialog  mBottomDialogNotificationAction = new BottomSheetDialog(this);
            mBottomDialogNotificationAction.setContentView(view);
            mBottomDialogNotificationAction.show();
            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.cancel ");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();

                }
            });
            view.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.continue");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    if(index == 0){
                        Intent intent = new Intent(ProductsViewActivity.this, BuyDesignActivity.class);
                        startActivity(intent);
                    }
                    if(index == 1){
                        Intent intent = new Intent(ProductsViewActivity.this, TitleGeofilterActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // design_bottom_sheet is the sheet container inside BottomSheetDialog; clearing its
            // background leaves only the inflated layout's own background visible.
            FrameLayout layout = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            layout.setBackground(null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
