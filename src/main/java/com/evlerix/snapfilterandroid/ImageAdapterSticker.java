/*
 * Grid adapter that shows one image per URL string, loading GIF URLs with Glide and all others
 * with Picasso, in square cells sized to a third of the given width. The URL list is a static
 * field, so every instance reads the list handed to the most recent three-argument constructor.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapterSticker extends BaseAdapter {
    private Context mContext;
    private int width;
    /**
     * Static and replaced by the three-argument constructor; the one-argument constructor keeps
     * whatever list was set before.
     */
    public  static ArrayList<String> mThumbIds = new ArrayList<String>();

    public ImageAdapterSticker(Context c) {
        mContext = c;
    }

    public ImageAdapterSticker(Context c,ArrayList<String> stickerList,int width) {
        mThumbIds=stickerList;
        mContext = c;
        this.width=width;
    }


    public int getCount() {
        return mThumbIds.size();
    }

    public String getItem(int position) {
        return mThumbIds.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // Three cells per row minus a margin: a width of 1080 gives 1080/3-15 = 345 pixel
            // squares. Recycled views keep their size, so width only affects newly created cells.
            imageView.setLayoutParams(new AbsListView.LayoutParams(width/3-15, width/3-15));

            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (mThumbIds.size()>0)
        {
            String url=getItem(position);
            if (url==null)
                return imageView;
            // The last three characters are taken as the extension, so each URL must be at least
            // three characters long.
            String urlCheck=url.substring(url.length()-3);
            // Animated GIFs go through Glide, everything else through Picasso
            if (urlCheck.toLowerCase().equals("gif"))
            {
                Glide.with(mContext)
                        .asGif()
                        .load(url)
                        .into(imageView);
            }
            else
            {
                Picasso.get()
                        .load(url)
                        .fit()
                        .centerInside()
                        .into(imageView);
            }
        }
        return imageView;
    }

}
