/*
 * Displays the finished filter image held in CommonResources.photoFinishBitmap and lets the user
 * save it as a PNG in the root of external storage. After a successful write the file goes to the
 * media scanner, and the success toast appears only once the scan reports back. A failed write
 * logs the error and shows a failure toast instead. Back navigation returns to MainActivity rather
 * than simply closing this screen.
 */
package com.evlerix.snapfilterandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FinishBuyActivity extends AppCompatActivity {

    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_buy);

        // Read once here; saveImage later compresses this same reference, so it must be set before
        // this activity starts.
        bitmap = CommonResources.photoFinishBitmap;
        ImageView photoImg = findViewById(R.id.imageView);
        photoImg.setImageBitmap(bitmap);

    }

    public void saveImage(View v) {

        // A random UUID gives each save a new file instead of overwriting an earlier one.
        String filename = "/filter_" + UUID.randomUUID().toString() + ".png";
        File imagePath = new File(Environment.getExternalStorageDirectory().toString() + filename);

        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            // PNG is lossless, so the quality argument of 60 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(this, getString(R.string.save_the_filter_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(this, new String[]{imagePath.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(final String path, final Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        // Posted with runOnUiThread so the toast is shown on the UI thread,
                        // whichever thread delivers the scan callback.
                        runOnUiThread(new Runnable() {
                            @Override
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

    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) goes to onBackPressed, so holding the key
        // does not launch MainActivity again and again; other keys get the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent main = new Intent(FinishBuyActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // this one included, instead of stacking a new copy on top.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
            }
        });

    }

}
