package com.evlerix.snapfilterandroid;

import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Stands in for android-gif-drawable's GIF decode, whose native library exists only for Android's
 * own ABIs: keeps the Uri only (robolectric.properties registers it for every test).
 */
@Implements(GifImageView.class)
public class NoGifDecode extends ShadowView {
    static Uri uri;

    @Implementation
    protected void setImageURI(Uri u) {
        uri = u;
    }
}
