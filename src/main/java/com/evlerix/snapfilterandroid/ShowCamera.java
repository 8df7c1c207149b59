package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A SurfaceView that shows the preview of the Camera it is given. The preview starts once the
 * surface exists. When the surface is destroyed, the preview stops and the camera is released, so
 * that Camera object can't be used after the surface is gone.
 */
public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder holder;

    public ShowCamera(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // portrait
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            // If setPreviewDisplay fails, startPreview is skipped and the view stays blank.
            Log.e("ShowCamera", "preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        // After release the Camera object is unusable, so whoever handed it in must not touch it
        // again.
        camera.release();
    }
}
