/*
 * Binds a list of Lens objects to rows showing a title, an icon, colored status text and an arrow.
 * A raw ArrayList lets the Lens list pass through the String-typed superclass, while getView reads
 * its elements as Lens. Rows are inflated according to text direction and reuse a ViewHolder
 * stored in the tag.
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class LensesListview extends ArrayAdapter<String> {

    private Activity context;
    private ArrayList<Lens> lenses;
    public LensesListview(Activity context,  ArrayList lenses) {
        super(context, R.layout.lenses_layout, lenses);
        this.context = context;
        this.lenses=lenses;
    }

    class ViewHolder {
        TextView titleText;
        TextView stutasText;
        ImageView iconImage;
        ImageView arrowImg;
        ViewHolder(View v) {
            titleText =  v.findViewById(R.id.titleLens);
            stutasText = v.findViewById(R.id.statusText);
            iconImage = v.findViewById(R.id.iconLens);
            arrowImg = v.findViewById(R.id.arrowImg);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView=view;
        ViewHolder viewHolder;
        if(view==null) {
            LayoutInflater inflater = context.getLayoutInflater();
            boolean isEnglish = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                    == ViewCompat.LAYOUT_DIRECTION_LTR;
            if (isEnglish){
                rowView = inflater.inflate(R.layout.lenses_en_layout, null, true);
            } else{
                rowView = inflater.inflate(R.layout.lenses_layout, null, true);
            }
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // position comes from the superclass count, which is taken from the same list passed to
        // the constructor.
        viewHolder.titleText.setText(lenses.get(position).title);

        // Only live or rejected lenses have an icon on the server
        String icon= lenses.get(position).status;
        if(icon.equals("1") || icon.equals("2"))
            icon="http://lenses.example/snapFilters/lenses/"+lenses.get(position).icon;
        else
            icon=null;
        Picasso.get().load(icon).placeholder(R.drawable.lens_filter2)
                .into(viewHolder.iconImage);

        // Processing hides the arrow with INVISIBLE, so the row keeps its spacing, while live and
        // rejected show it. For any other status the text is emptied, and the color and arrow stay
        // as the recycled row left them.
        String stutas= lenses.get(position).status;
        String text="";
        if (stutas.equals("0"))
        {
            viewHolder.stutasText.setTextColor(Color.rgb(255,128,0));
            text=context.getString(R.string.processing);
            viewHolder.arrowImg.setVisibility(View.INVISIBLE);
        }
        else if (stutas.equals("1"))
        {
            viewHolder.stutasText.setTextColor(Color.rgb(0,128,0));
            text=context.getString(R.string.live);
            viewHolder.arrowImg.setVisibility(View.VISIBLE);
        }
        else if (stutas.equals("2"))
        {
            viewHolder.stutasText.setTextColor(Color.RED);
            text=context.getString(R.string.rejected);
            viewHolder.arrowImg.setVisibility(View.VISIBLE);
        }
        viewHolder.stutasText.setText(text);

        return rowView;
    }
}
