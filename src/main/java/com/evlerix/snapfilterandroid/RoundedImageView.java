/*
 * Image view that clips everything it draws to a rounded rectangle with a fixed 200-pixel corner
 * radius, rebuilding the clip path for its current size on every draw before the image view
 * paints.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    private float radius = 200.0f;
    private Path path;
    private RectF rect;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // rebuild the clip shape for the current size
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw masks the image itself, so nothing outside the rounded path
        // is painted; the path object is reset and reused rather than reallocated.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
