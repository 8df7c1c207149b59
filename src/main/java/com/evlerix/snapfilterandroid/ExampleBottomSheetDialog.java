/*
 * Shows a bottom sheet that cannot be cancelled and lists one sample-text row per bundled font,
 * each row drawn in its own typeface loaded from the assets "font/" folder. The hosting activity
 * supplies the callback in onAttach, which the fragment lifecycle runs before onCreateView. A row
 * tap hands the chosen font file name to that callback and then dismisses the sheet. The fonts and
 * sampleTexts arrays are paired by position, so both must keep the same length and order.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ExampleBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Set in onAttach from the host context and called when a row is tapped.
     */
    private BottomSheetListener mListener;
    private ListView lv;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        lv = v.findViewById(R.id.lv);

        // Asset file names under "font/"; index i is the typeface for row i of sampleTexts, so
        // adding a font needs a matching sample entry.
        final String[] fonts = {"bbadkonk.ttf","cairo_bold.ttf","cairo_semi_bold.ttf","djadli_tachkili_shadow.ttf","dthuluth.ttf","farah.ttc","khayal_font.ttf","mobily.ttf","petit_formal_script_regular.ttf","sara_font.ttf","sp_morvarid_bold_p30download.ttf","helvetia_verbundene.ttf","symphonie.ttf","unique.ttf" };

        // Fourteen copies of the same sample string, one per font, so the adapter creates exactly
        // as many rows as there are fonts.
        final String[] sampleTexts = new String[]{getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font)
                ,getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font),getString(R.string.sample_font)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, sampleTexts) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // ArrayAdapter inflates or reuses the row and sets its text, then the built-in
                    // text1 view is restyled; the typeface is loaded from assets on every call,
                    // recycled rows included.
                    View view = super.getView(position, convertView, parent);

                    Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "font/" +  fonts[position]);

                    TextView textView = view.findViewById(android.R.id.text1);

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(myTypeface);

                    return view;
                }

        };

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // ArrayAdapter reports each item's position as its id, so this picks the same font
                // that is shown in the tapped row.
                String font = fonts[(int) id];
                mListener.onButtonClicked(font);
                dismiss();
            }
        });

        // Back presses and outside taps do not close the sheet, so picking a row is the only way
        // it dismisses itself.
        setCancelable(false);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement BottomSheetListener; otherwise attaching fails with
            // a ClassCastException that names the context.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }


    /**
     * Receives the selected font's asset file name, without the "font/" prefix.
     */
    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }
}
