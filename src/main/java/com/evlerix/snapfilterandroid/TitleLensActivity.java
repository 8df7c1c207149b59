/*
 * Collects a lens title, enabling Next once the trimmed text has three characters. On Next, it
 * stores the title and a private or public flag in CommonResources before opening
 * AudioRecorderActivity.
 */
package com.evlerix.snapfilterandroid;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TitleLensActivity extends AppCompatActivity {
    EditText titleLens;

    CheckBox checkBoxLens;
    Button btnNextTitle;
    /**
     * 1 means private and 0 means public. The value is kept in step with the checkbox in onCreate,
     * in clickCheck and, for a checkbox state restored after onCreate, in btnNext.
     */
    int isPrivateLens = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_lens);

        btnNextTitle = findViewById(R.id.button8);
        btnNextTitle.setEnabled(false);
        checkBoxLens = findViewById(R.id.checkBoxLens);
        //set current status of private or public
        if (checkBoxLens.isChecked()) {
            isPrivateLens = 1;
        } else {
            isPrivateLens = 0;
        }

        titleLens = findViewById(R.id.titleLens);
        titleLens.setFocusableInTouchMode(true);
        titleLens.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleLens.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    public void btnNext(View view) {
        // Only an exactly empty title shows the toast. The button itself stays disabled below
        // three trimmed characters.
        if (titleLens.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.lens_title_english), Toast.LENGTH_SHORT).show();
        } else {
            CommonResources.lensTitle = titleLens.getText().toString().trim();
            // Re-reads the checkbox just before saving, so the stored flag matches its current
            // state even if that state was restored after onCreate.
            clickCheck(view);
            CommonResources.isPrivateLens = isPrivateLens;
            startActivity(new Intent(this, AudioRecorderActivity.class));
        }
    }

    /**
     * Maps checked to 1 (private) and unchecked to 0 (public).
     */
    public void clickCheck(View view) {
        if (checkBoxLens.isChecked()) {
            isPrivateLens = 1;
        } else {
            isPrivateLens = 0;
        }
    }
}
