/*
 * Grid adapter like ImageAdapter, but for three columns of square, padded thumbnails. Picasso fits
 * and centre-crops each image to fill its cell over a transparent background.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapterLens extends BaseAdapter {

    /**
     * Static and replaced by reference in the three-argument constructor, so every instance shares
     * the most recently passed list. The one-argument constructor leaves w at 0.
     */
    public static ArrayList<String> mThumbIds = new ArrayList<String>();
    private Context mContext;
    private int w;

    public ImageAdapterLens(Context c, ArrayList<String> filterImageArrayString, int width ) {
        this.mThumbIds = filterImageArrayString;
        mContext = c;
        this.w = width;
    }
    public ImageAdapterLens(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    public String getItem(int i) {
        // Unlike ImageAdapter, this has no empty-list guard. An index outside the list throws
        // IndexOutOfBoundsException.
        return mThumbIds.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // Square cells for three columns. For example, width 1080 gives 1080 / 3 - 15 = 345 px
            // per side, with 5 px padding on every edge.
            imageView.setLayoutParams(new AbsListView.LayoutParams(w/3-15, w/3-15));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setBackgroundColor(Color.TRANSPARENT);

        String image = getItem(position);
        // The URL is passed to Picasso unchecked. centerCrop fills the square and trims whatever
        // overflows.
        Picasso.get().load(image).fit().centerCrop().into(imageView);

        return imageView;
    }


}
