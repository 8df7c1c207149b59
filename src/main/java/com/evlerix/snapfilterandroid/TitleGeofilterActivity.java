/*
 * Collects a geofilter title and keeps the Next button disabled until the trimmed text has at
 * least three characters. Pressing Next checks location permissions and may request fine and
 * coarse location. With a valid title, it then stores the title in CommonResources.titleGeoFilter
 * and shows a bottom-sheet notice. The notice's continue button opens DateFilterActivity, and its
 * cancel button just closes the sheet.
 */
package com.evlerix.snapfilterandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class TitleGeofilterActivity extends AppCompatActivity {
    EditText titleGeofilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_geofilter);

        titleGeofilter = findViewById(R.id.titleGeofilter);
        titleGeofilter.setFocusableInTouchMode(true);
        titleGeofilter.requestFocus();

        Button btnNextTitle = findViewById(R.id.btnNextTitle);
        btnNextTitle.setEnabled(false);

        // Keeps the soft keyboard shown for the focused title field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        titleGeofilter.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "  ab " trims to "ab", which has length 2, so the button is disabled.
                // "abc" enables it.
                if (s.toString().trim().length() < 3) {
                    btnNextTitle.setEnabled(false);
                } else {
                    btnNextTitle.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    //check all permissions before click on next button
    public void nextActionTitle(View view) {
        // The request is made only when fine, coarse and background location are all denied. If
        // any one of them is granted, nextdate runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) {

            // Background location can't be asked in the same request as these two.
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 8099);
        } else {
            nextdate();
        }
    }

    void nextdate() {

        // The length is checked again here, because this also runs after the permission result. A
        // trimmed title of three or more characters is stored before the notice is shown; a
        // shorter one shows only a toast.
        if (titleGeofilter.getText().toString().trim().length() > 2) {
            CommonResources.titleGeoFilter = titleGeofilter.getText().toString().trim();
            showAlert(this.getString(R.string.not_filter_to_day));
        } else {
            Toast.makeText(this, "يجب ادخال عنوان الفلتر", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlert(String msg) {
        try {
            int layout;
            // Left-to-right layouts get the English alert layout. Any other direction uses the
            // default one.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                layout = R.layout.alert_app_en_layout;
            } else {
                layout = R.layout.alert_app_layout;
            }
            View view = getLayoutInflater().inflate(layout, null);
            TextView txt_alert = view.findViewById(R.id.txt_alert);
            txt_alert.setText(msg);
            BottomSheetDialog mBottomDialogNotificationAction = new BottomSheetDialog(this);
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

            // Continue closes the sheet and opens DateFilterActivity. This activity is not
            // finished, so it stays in the back stack.
            view.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Action", ">>>>>>>>>>>>>>>>>>>>>>>>.continue");
                    mBottomDialogNotificationAction.hide();
                    mBottomDialogNotificationAction.cancel();
                    Intent intent = new Intent(TitleGeofilterActivity.this, DateFilterActivity.class);
                    startActivity(intent);
                }
            });

            FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked, so a grant of coarse location
        // alone does not continue. An empty result array also does nothing.
        if (requestCode == 8099 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            nextdate();
        }
    }

}
