/*
 * Turns a string array into settings rows of two kinds: normal items that show an icon glyph and a
 * title, and separator rows at positions registered through addSectionHeaderItem. getView picks
 * the kind from sectionHeader, inflates a direction-specific item layout or the separator layout,
 * and caches the row's views in a ViewHolder tag. It then styles item rows by the isLogout flag
 * and, for lists longer than three, by position. icons must have an entry for every item position,
 * because it is read with the same index as titles.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import info.androidhive.fontawesome.FontTextView;

import java.util.Locale;
import java.util.TreeSet;

public class SettiginsListview extends ArrayAdapter<String> {
    private final Activity context;
    private String[] titles;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Positions drawn as separators; because it is a set, registering the same position twice has
     * no extra effect.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private String[] icons;
    /**
     * When true, every item is drawn as centered red text with no icon or arrow, unless the
     * longer-list rule in getView restyles it.
     */
    private boolean isLogout;


    public SettiginsListview(Activity context, String[] titles, String[] icons, boolean isLogout) {
        super(context, R.layout.settings_layout, titles);
        this.context = context;
        this.titles = titles;
        this.icons= icons;
        this.isLogout = isLogout;
    }
    public void addSectionHeaderItem(final int position) {
        sectionHeader.add(position);
        // Refreshes the list so the new separator takes effect.
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder=null;
        int type = getItemViewType(position);
        // A recycled view is reused with its stored holder; this works because ListView hands back
        // only views of the same type, given that getViewTypeCount reports both kinds.
        if (convertView==null ){
            LayoutInflater inflater = context.getLayoutInflater();
            switch (type) {
                case TYPE_ITEM:
                    boolean isLTR ;
                    // choose the row layout by text direction
                    if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR )
                    {
                        isLTR=true;
                    }
                    else {
                        isLTR=false;
                    }
                    if(isLTR){
                        rowView=inflater.inflate(R.layout.settings_en_layout, null,true);
                    }else {
                        rowView=inflater.inflate(R.layout.settings_layout, null,true);
                    }
                    break;
                case TYPE_SEPARATOR:
                    rowView = inflater.inflate(R.layout.snippet_item2, null, true );
                    break;
            }
            holder=new ViewHolder(rowView);
            rowView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        switch (type) {
            case TYPE_ITEM:
                holder.titleText.setText(titles[position]);
                holder.iconImage.setText(icons[position]);
                if(isLogout){
                    holder.titleText.setGravity(Gravity.CENTER);
                    holder.titleText.setTextColor(Color.RED);
                    holder.arrowImg.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.GONE);
                }else {
                    holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
                    holder.titleText.setTextColor(Color.BLACK);
                    holder.arrowImg.setVisibility(View.VISIBLE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                }
                // With more than three titles, row 0 acts as a grey heading with no arrow,
                // end-aligned in right-to-left locales. Every other row is reset to black,
                // vertically centered text with its arrow shown, which overrides the logout
                // colour, gravity and arrow for those rows.
                if(titles.length > 3 ){
                    if( position== 0){
                        holder.titleText.setTextColor(Color.GRAY);
                        holder.arrowImg.setVisibility(View.GONE);
                        if(isRTL()){
                            holder.titleText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
                        } else {
                            holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    } else {
                        holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
                        holder.titleText.setTextColor(Color.BLACK);
                        holder.arrowImg.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Separator rows keep their inflated layout unchanged, and no title is bound to them.
            case TYPE_SEPARATOR:
                break;
        }
        return rowView;
    }
    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }
    public static boolean isRTL(Locale locale) {
        // Judges direction from the first character of the locale's display name, e.g. a name
        // starting with an Arabic letter gives DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC and returns
        // true, while a Latin first letter returns false.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants so that ListView keeps separate recycling pools for
        // items and separators.
        return 2;
    }
    /**
     * Holds the three row views, looked up once per inflated row.
     */
    class ViewHolder {
        FontTextView iconImage;
        TextView titleText;
        ImageView arrowImg;
        ViewHolder(View v) {
            iconImage = v.findViewById(R.id.icon);
            titleText = v.findViewById(R.id.titleTable);
            arrowImg = v.findViewById(R.id.image_arrow);
        }
    }
}
