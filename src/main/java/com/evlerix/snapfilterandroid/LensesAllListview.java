/*
 * List adapter whose rows all show the lens_all_users label with an empty status, whatever the
 * item. Only the list's size matters, since ArrayAdapter takes its count from it. Rows use the
 * English or the other layout depending on text direction and cache their text views in a
 * ViewHolder stored as the row's tag.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Locale;

public class LensesAllListview extends ArrayAdapter<String> {

    private Activity context;
    private ArrayList<String> lenses;
    public LensesAllListview(Activity context,  ArrayList lenses) {
        super(context, R.layout.lenses_layout, lenses);
        this.context = context;
        this.lenses=lenses;
    }

    class ViewHolder {
        TextView titleText;
        TextView stutasText;
        ViewHolder(View v) {
            titleText =  v.findViewById(R.id.titleLens);
            stutasText = v.findViewById(R.id.statusText);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView=view;
        ViewHolder viewHolder;
        // The layout is chosen only when a row is inflated; recycled rows keep the layout they
        // were created with.
        if(view==null) {
            LayoutInflater inflater = context.getLayoutInflater();
            boolean isEnglish = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                    == ViewCompat.LAYOUT_DIRECTION_LTR;
            if (isEnglish){
                rowView = inflater.inflate(R.layout.lenses_en_layout, null, true);
            } else{
                rowView = inflater.inflate(R.layout.lenses_layout, null, true);
            }
            // The holder spares the findViewById lookups each time this row is bound again.
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.stutasText.setText("");
        viewHolder.titleText.setText(context.getString(R.string.lens_all_users));

        return rowView;
    }
}
