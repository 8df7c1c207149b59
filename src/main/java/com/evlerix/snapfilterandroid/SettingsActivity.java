/*
 * Shows a settings screen made of three lists (account, support and logout), each filled by a
 * SettiginsListview adapter from a title array and an icon array of the same order. Taps are
 * handled by row position: they open other activities or external links. The logout row opens a
 * bottom-sheet confirmation. When that is confirmed, the stored token is cleared and this screen
 * is replaced by LoginActivity. Back presses finish the screen with no transition animation.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SettingsActivity extends AppCompatActivity{
    ListView accountList, supportList, logoutList;
    String email;
    /**
     * Holds the logout confirmation sheet while it is shown. Both of its buttons close it and set
     * this back to null.
     */
    BottomSheetDialog mBottomDialogNotificationAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        //shared prefrences for read email
        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The stored email becomes the title of the first account row. If no email is stored, that
        // title is null.
        email = loginPreferences.getString("email", null);

        //array string
        String[] titleAccount = {email, getString(R.string.purchased_designs), getString(R.string.geofilters_sent), getString(R.string.lenses_sent)};
        String[] imageAccount = {getString(R.string.fa_user_solid), getString(R.string.fa_palette_solid), getString(R.string.fa_compass_solid), getString(R.string.fa_camera_retro_solid)};
        String[] titleSupport = {getString(R.string.technical_support), getString(R.string.support_whatsapp)};
        String[] imageSupport = {getString(R.string.fa_edit_solid), getString(R.string.fa_comments_solid)};
        String[] titleLogout = {getString(R.string.logout)};
        // The logout row has an empty icon string. Its adapter is the only one built with true as
        // the last argument.
        String[] imageLogout = {""};

        //call listview
        accountList = findViewById(R.id.listView3);
        supportList = findViewById(R.id.listView9);
        logoutList = findViewById(R.id.listView10);

        //call toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar3);
        TextView toolbar_title = myToolbar.findViewById(R.id.toolbar3_title);

        toolbar_title.setTextColor(Color.BLACK);
        setSupportActionBar(myToolbar);
        toolbar_title.setText(getString(R.string.settings));
        // The title is drawn by the toolbar's own TextView, so the action bar's built-in title is
        // hidden and the text is not shown twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        SettiginsListview accountadapter = new SettiginsListview(this, titleAccount, imageAccount, false);
        SettiginsListview supportadapter = new SettiginsListview(this, titleSupport, imageSupport, false);
        SettiginsListview logoutadapter = new SettiginsListview(this, titleLogout, imageLogout, true);

        accountList.setAdapter(accountadapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the email row and does nothing when tapped. Positions 1 to 3 open
                // purchased designs, geofilters sent and lenses sent, following the titleAccount
                // order.
                if (position == 1) {
                    Intent intent = new Intent(SettingsActivity.this, OrdersActivity.class);
                    startActivity(intent);
                }

                if (position == 2) {
                    Intent intent = new Intent(SettingsActivity.this, GeofiltersSentActivity.class);
                    startActivity(intent);
                }

                if (position == 3) {
                    Intent intent = new Intent(SettingsActivity.this, LensesSentActivity.class);
                    startActivity(intent);
                }
            }
        });

        supportList.setAdapter(supportadapter);
        supportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both support rows hand a URL to ACTION_VIEW, so whatever installed app handles
                // that URL opens it.
                if (position == 0) {
                    Uri uri = Uri.parse("http://twitter.com/exampleaccount");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (position == 1) {
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=000000000000");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        logoutList.setAdapter(logoutadapter);
        logoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The logout list has a single row, so the position is not checked.
                logoutAlert();
            }
        });
    }

    public void logoutAlert(){
        showDialogNotificationAction();
    }

    /**
     * Inflates the confirmation layout into a new BottomSheetDialog, shows it, and then wires the
     * yes and no buttons. If any step throws, the stack trace is printed and the remaining steps
     * are skipped.
     */
    private void showDialogNotificationAction(){
        try {
            View view=getLayoutInflater().inflate(R.layout.logout_action,null);
            mBottomDialogNotificationAction  =new BottomSheetDialog(this);
            mBottomDialogNotificationAction.setContentView(view);
            mBottomDialogNotificationAction.show();

            view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Action",">>>>>>>>>>>>>>>>>>>>>>>>.yes logout");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    // The reference is dropped before logout() runs, and logout() then finishes
                    // the activity.
                    mBottomDialogNotificationAction=null;
                    logout();

                }
            });

            view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Action",">>>>>>>>>>>>>>>>>>>>>>>>.cancel");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    mBottomDialogNotificationAction=null;

                }
            });

            FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            // Clearing the background of the material sheet container lets the inflated layout's
            // own background show through. This lookup runs after show().
            bottomSheet.setBackground(null);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes a null token under the "Login" preferences with commit(), which saves synchronously,
     * so the token is cleared before LoginActivity starts. The email key is left in place.
     * finish(), overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION make the switch
     * happen without animation.
     */
    public void logout(){
        //remove token from shared preferences
        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPreferences.edit();
        loginPrefsEditor.putString("token", null); // user has to re-login
        loginPrefsEditor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        finish();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is routed to onBackPressed and consumed.
        // Held-key repeats and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling, so
        // overridePendingTransition(0, 0) can suppress the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
