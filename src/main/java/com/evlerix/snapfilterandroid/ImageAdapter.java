/*
 * Grid adapter that turns a list of image URLs into ImageViews sized from a given screen width,
 * with Picasso loading each image to fit its view. getView creates a view only when the grid has
 * none to recycle.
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

public class ImageAdapter extends BaseAdapter {

    /**
     * Static and replaced by reference in the three-argument constructor, so every instance serves
     * the list from the most recent such construction. The one-argument constructor keeps that
     * list and leaves w at 0.
     */
    public static ArrayList<String> mThumbIds = new ArrayList<String>();
    private Context mContext;
    private int w;

    public ImageAdapter(Context c, ArrayList<String> filterImageArrayString, int width ) {
        this.mThumbIds = filterImageArrayString;
        mContext = c;
        this.w = width;
    }
    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    @Override
    public String getItem(int i) {
        if (mThumbIds.size()>0){
            return mThumbIds.get(i);
        } else {
            return null;
        }
    }

    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // Two columns of tall cells. For example, width 1080 gives 540 - 16 = 524 px wide and
            // 524 * 2 + 60 = 1108 px high. With w left at 0 this becomes -16 by 28.
            imageView.setLayoutParams(new AbsListView.LayoutParams(w/2-16, ((w/2-16)*2)+60));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setBackgroundColor(Color.rgb(64,64,64));

        String image = getItem(position);
        // A null or empty URL skips the Picasso load, so only the dark grey background shows in
        // that cell.
        if (image != null && ! image.isEmpty()) {
            Picasso.get().load(image).fit().into(imageView);
        }
        return imageView;
    }


}
