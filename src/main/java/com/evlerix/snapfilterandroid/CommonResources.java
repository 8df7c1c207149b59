/*
 * Holds process-wide static values that activities use to pass data to each other; any screen can
 * read or overwrite them, and they live until the process ends.
 */
package com.evlerix.snapfilterandroid;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class CommonResources {

    public static Bitmap lensFinishBitmp,photoFinishBitmap;
    public static ArrayList<GifImageView> imgagesGif = new ArrayList<GifImageView>();
    public static ArrayList<Uri> imgagesUriGif = new ArrayList<Uri>();
    public static String lensTitle = null;
    public static String audioPath = null;
    public static int isResent=0;
    public static String lensIdResent="0";
    public static int selectCat=1;
    public static String deviecToken=null;

    /**
     * Geofilter fields: DateFilterActivity writes the start, end, duration, location, shot bitmap
     * and city, and reads isResentGeo and durationGeo.
     */
    public static String titleGeoFilter = null;
    public static String startDateGeoFilter = null;
    public static String endDateGeoFilter = null;
    public static String durationGeoFilter = null;
    public static String geoFilterLocation = null;
    public static Bitmap shootBitmapGeofilter = null;
    public static String cityName = "";
    public static int isResentGeo = 0;
    public static String geoIdResent = "0";
    public static String durationGeo="";
    public static int isPrivateLens = 0;
}
