/*
 * Shows the live camera full screen with the chosen filter image laid over it, plus a close button
 * that ends the screen. onCreate runs in one pass. It sets up the window and layout, opens the
 * camera and wraps it in a ShowCamera view inside camaraLayout. It then shows the bitmap from
 * CommonResources.photoFinishBitmap in filterImage and adds the button to mainLayout.
 */
package com.evlerix.snapfilterandroid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CameraShowActivity extends AppCompatActivity {
    Camera camera ;
    ShowCamera showCamera;
    RelativeLayout frameLayout;
    FrameLayout camaraLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first;
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_show);
        Toast.makeText(this,getString(R.string.camara_only_view_filter),Toast.LENGTH_SHORT).show();




        View decorView = getWindow().getDecorView();
        // Also hides the navigation bar and lays content out behind both bars; with IMMERSIVE the
        // bars stay hidden until the user swipes in from an edge.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        camaraLayout = findViewById(R.id.camaraLayout);
        frameLayout=findViewById(R.id.frameLayout);



        // Opens the first back-facing camera, and the same Camera object is handed to ShowCamera.
        camera = Camera.open();
        showCamera =new ShowCamera(CameraShowActivity.this,camera);
        camaraLayout.addView(showCamera);


        // Set by another screen before this one opens; if it is null the ImageView simply shows
        // nothing.
        Bitmap bitmap = CommonResources.photoFinishBitmap;

        ImageView imageView = findViewById(R.id.filterImage);
        imageView.setImageBitmap(bitmap);


        ImageButton costumButton = new ImageButton(this);
        costumButton.setImageResource(R.drawable.close);
        costumButton.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels, so the button sits 20 px in from the top and left edges.
        params.setMargins(20,20, 0, 0);
        mainLayout.addView(costumButton,params);

        costumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Passing 0,0 right after finish turns off the exit animation.
                overridePendingTransition(0,0);
            }
        });

    }
}
