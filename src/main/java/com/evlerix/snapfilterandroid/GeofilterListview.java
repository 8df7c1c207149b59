/*
 * Adapts a list of Geofilter records to list rows that show the title, the remote filter image,
 * the start date in the device time zone and a status label with a dot of matching color. Each row
 * is inflated once, with a layout chosen by the locale's text direction, and then recycled through
 * a ViewHolder stored in the view's tag. Images load through Picasso from the geofilters base URL
 * plus each record's filter name.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GeofilterListview extends ArrayAdapter<String> {

    private final Activity context;
    private ArrayList<Geofilter> geofilters;

    /**
     * The raw list is handed to ArrayAdapter for the row count and also kept as Geofilter
     * elements, which getView reads by position.
     */
    public GeofilterListview(Activity context, ArrayList geofilters) {
        super(context, R.layout.geofilter_layout, geofilters);
        this.context = context;
        this.geofilters = geofilters;
    }

    public String getDateCurrentTimeZone(Date date) {

        // Formats in the device's default zone with a 12-hour clock and an AM/PM marker, so an
        // hour of 14 prints as 02 PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());

        return simpleDateFormat.format(date);
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {

        protected TextView stutasText;
        protected TextView titleText;
        protected ImageView filterImg;
        protected TextView date_start_txt;
        protected TextView status_point;
        ViewHolder(View view) {
            titleText = view.findViewById(R.id.titleGeo);
            stutasText = view.findViewById(R.id.statusTextGeo);
            filterImg = view.findViewById(R.id.geofilterImg);
            date_start_txt = view.findViewById(R.id.date_start_txt);
            status_point = view.findViewById(R.id.status_point);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        // reuse views

        if (view == null) {
            // configure view holder

            LayoutInflater inflater = context.getLayoutInflater();
            // Left-to-right locales get the English layout, and right-to-left locales get the
            // default layout.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {

                view = inflater.inflate(R.layout.geofilter_en_layout, null, true);

            } else {

                view = inflater.inflate(R.layout.geofilter_layout, null, true);
            }
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.titleText.setText(geofilters.get(position).title);

        String geofiltersUrl = "http://snapfilters.example/snapFilters/geofilters/";

        String link = geofiltersUrl + geofilters.get(position).filter;
        Log.e("URL",link);
        Picasso.get().load(link).into(viewHolder.filterImg);

        String status = geofilters.get(position).status;

        // The stored start date must include a numeric zone offset such as +0300 to match the Z
        // pattern; otherwise parsing fails.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        Date startDate = null;
        try {
            startDate = df.parse(geofilters.get(position).startDate);
            Log.e("DateS", startDate.toString());
            viewHolder.date_start_txt.setText(getDateCurrentTimeZone(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e( "DateStrt","error");
            // Clearing the text keeps a recycled row from showing the previous row's date.
            viewHolder.date_start_txt.setText("");
        }

        viewHolder.status_point.setBackgroundResource(R.drawable.tags_rounded_corners);
        // mutate gives this row its own copy of the drawable, so setting its color does not change
        // the dots of other rows that share the resource.
        GradientDrawable drawable = (GradientDrawable) viewHolder.status_point.getBackground().mutate();

        // Status codes "0" to "4" map to waiting, accepted, live, complete and rejected, so "1",
        // for example, gives green rgb(0,128,0) text and dot. Any other code leaves the label
        // empty and keeps the text color from the row's previous use.
        String textStutas = "";
        if (status.equals("0")){
            viewHolder.stutasText.setTextColor(Color.rgb(255, 128, 0));
            textStutas = context.getString(R.string.waiting);
            drawable.setColor(Color.rgb(255, 128, 0));
        } else if (status.equals("1")){
            viewHolder.stutasText.setTextColor(Color.rgb(0, 128, 0));
            textStutas = context.getString(R.string.accepted);
            drawable.setColor(Color.rgb(0, 128, 0));
        } else if (status.equals("2")){
            viewHolder.stutasText.setTextColor(Color.BLUE);
            textStutas = context.getString(R.string.live);
            drawable.setColor(Color.BLUE);
        } else if (status.equals("3")){
            viewHolder.stutasText.setTextColor(Color.BLACK);
            textStutas = context.getString(R.string.complete);
            drawable.setColor(Color.BLACK);
        } else if (status.equals("4")){
            viewHolder.stutasText.setTextColor(Color.RED);
            textStutas = context.getString(R.string.rejected);
            drawable.setColor(Color.RED);
        }

        viewHolder.stutasText.setText(textStutas);

        return view;
    }
}
