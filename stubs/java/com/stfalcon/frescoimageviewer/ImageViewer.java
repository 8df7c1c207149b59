// Stand-in for the full-screen image viewer library: a full-screen dialog showing the first url (loaded by
// Picasso), pinch-zoomable (0.5x..5x) when zooming is allowed; a tap closes it.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageViewer {
    public static class Builder {
        private final Context context;
        private final String[] urls;
        private boolean zooming;

        public Builder(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        public Builder allowZooming(boolean allow) {
            zooming = allow;
            return this;
        }

        public void show() {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            final ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.get().load(urls[0]).into(image);
            final ScaleGestureDetector scaler = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float scale = Math.max(0.5f, Math.min(5f, image.getScaleX() * detector.getScaleFactor()));
                            image.setScaleX(scale);
                            image.setScaleY(scale);
                            return true;
                        }
                    });
            final GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    dialog.dismiss();
                    return true;
                }
            });
            image.setOnTouchListener((v, event) -> {
                if (zooming) scaler.onTouchEvent(event);
                taps.onTouchEvent(event);
                return true;
            });
            dialog.setContentView(image);
            dialog.show();
        }
    }
}
