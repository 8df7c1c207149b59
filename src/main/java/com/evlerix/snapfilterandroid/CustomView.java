/*
 * A text view the user can pinch to zoom. Every touch event goes first to a ScaleGestureDetector,
 * whose callback multiplies the shared scale factor, clamps it and applies it as the view's own
 * scale. onTouchEvent then maps each touch point into unscaled coordinates around the last pinch
 * focus. While no pinch is active it adds finger movement to the mPosX/mPosY offset.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomView extends AppCompatTextView {
    MediaPlayer mp;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Nothing applies this to the view before the first pinch, which multiplies from this value: a
     * detector factor of 1.1 gives 2.31.
     */
    private float mScaleFactor = 2.1f;
    private float scalePointX, scalePointY;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    private float cX;
    private float cY;
    private Rect rect;

    public CustomView(Context context){
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();

        // ACTION_MASK strips the pointer index, so second-finger down and up events match none of
        // these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // Example: touch x 300, focus x 100, factor 2 gives (300 - 100) / 2 = 100.
                final float x = (ev.getX() - scalePointX) / mScaleFactor;
                final float y = (ev.getY() - scalePointY) / mScaleFactor;

                cX = x - mPosX + scalePointX;
                cY = y - mPosY + scalePointY;

                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                final float x = (ev.getX() - scalePointX) / mScaleFactor;
                final float y = (ev.getY() - scalePointY) / mScaleFactor;

                cX = x - mPosX + scalePointX;
                cY = y - mPosY + scalePointY;

                // Drag deltas are skipped during a pinch, but the last touch point is still
                // updated below, so the next drag step starts from here.
                if (!mScaleDetector.isInProgress()) {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    mPosX += dx;
                    mPosY += dy;
                    invalidate();
                }

                mLastTouchX = x;
                mLastTouchY = y;


                break;
            }

            case MotionEvent.ACTION_UP: {

                final float x = (ev.getX() - scalePointX) / mScaleFactor;
                final float y = (ev.getY() - scalePointY) / mScaleFactor;

                cX = x - mPosX + scalePointX;
                cY = y - mPosY + scalePointY;

                // Zeroed on lift; the next DOWN sets them again before any MOVE reads them.
                mLastTouchX = 0;
                mLastTouchY = 0;


                invalidate();

                break;
            }

        }


        // Returning true claims the DOWN event, which is needed to keep receiving the MOVE and UP
        // events that follow.
        return true;
    }


    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            scalePointX = detector.getFocusX();
            scalePointY = detector.getFocusY();


            // Keeps the factor between 0.1 and 10, so repeated pinches can neither shrink the view
            // to nothing nor grow it without bound.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            setScaleX(mScaleFactor);
            setScaleY(mScaleFactor);
            invalidate();
            return true;
        }
    }
}
