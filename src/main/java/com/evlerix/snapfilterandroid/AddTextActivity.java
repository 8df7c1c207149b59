/*
 * Lets the user style a piece of text and returns it to the calling activity as a TextClass
 * holding a configured TextView. onCreate restores colour, font and size from the "Text"
 * preferences. When a "frameImage" byte array is passed, it also decodes that image and turns its
 * colours into tappable swatches. Colour comes from those swatches or the AmbilWarna picker, the
 * font from ExampleBottomSheetDialog through onButtonClicked, and size and alignment from the
 * buttons. sendText copies the styling onto a new TextView, saves colour and size back to the
 * preferences, sets the result and finishes.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import info.androidhive.fontawesome.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddTextActivity extends AppCompatActivity implements ExampleBottomSheetDialog.BottomSheetListener {
    EditText editText;
    /**
     * Colour the picker dialog opens with; swatch taps and picker confirmations both update it, so
     * the picker starts from the current text colour.
     */
    int initialColor;
    ImageButton btnColor;
    /**
     * Current text size passed to setTextSize, so it is in sp; it starts at 30 and mainsAction and
     * plusAction keep it between 20 and 70. sendText saves it under "size".
     */
    float fontSize=30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

         // Shows the keyboard on entry and resizes the layout so the controls stay above it.
         getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(getIntent().hasExtra("frameImage")) {
            // onCreate runs on the UI thread, so this runs at once, before the views below are
            // looked up; the swatches only use editText later, when tapped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    byte[] byteArray =  getIntent().getByteArrayExtra("frameImage");
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    fetchColors(bmp);
                }
            });
        }
        editText = findViewById(R.id.editText);
        ImageButton btnSend=findViewById(R.id.sendBotton);
        btnColor=findViewById(R.id.button);
        initialColor = editText.getCurrentTextColor();
        SharedPreferences preferences = getSharedPreferences("Text", Context.MODE_PRIVATE);
        // Falls back to the EditText's layout colour when nothing has been saved yet.
        int savedColor = preferences.getInt("color",editText.getTextColors().getDefaultColor());
        editText.setTextColor(savedColor);
        String font=preferences.getString("font",null);
        if(font!=null) {
            // Fonts are stored as file names under the assets "font/" folder, the same path
            // onButtonClicked builds.
            Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "font/" + font);
            editText.setTypeface(myTypeface);
        }
        float fSize=preferences.getFloat("size",fontSize);
        fontSize=fSize;
        editText.setTextSize(fSize);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();


        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opnePikerColors();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
       ImageButton btnFont=findViewById(R.id.btnFonts);
       btnFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExampleBottomSheetDialog bottomSheetDialog = new ExampleBottomSheetDialog();
                bottomSheetDialog.show(getSupportFragmentManager(), "exampleBottomSheet");
            }
        });


        FontTextView leftText=findViewById(R.id.leftText);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("left","kjhkjhhgghghghhghf");
                editText.setGravity(Gravity.LEFT|Gravity.TOP);
            }
        });
        FontTextView centerText=findViewById(R.id.centerText);
        centerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editText.setGravity(Gravity.CENTER|Gravity.TOP);
            }
        });
        FontTextView rightText=findViewById(R.id.rightText);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setGravity(Gravity.RIGHT|Gravity.TOP);
            }
        });
    }
    /**
     * Adds one 80 by 80 rounded swatch per colour to linear_colors, and adds none when the list
     * has fewer than two colours. Tapping a swatch sets the text colour through chengeTextColor.
     * Every swatch shares the single layoutparams object.
     */
    void fetchColors(Bitmap bmp){
        List colors=getColorsFromImage(bmp);
       if(colors.size()>1) {
           Log.e("color", String.valueOf(colors.size()));

               LinearLayout linearlayout = findViewById(R.id.linear_colors);
               // Size and margins are raw pixels, not dp.
               LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(80, 80);
           layoutparams.topMargin = 20;
           layoutparams.setMarginEnd(20);
           layoutparams.bottomMargin = 20;
               int id = 0;
           for (final Integer color : (List<Integer>) colors) {

               final ImageView imageview = new ImageView(this);
               imageview.setBackgroundResource(R.drawable.color_corners);
               imageview.setLayoutParams(layoutparams);
               // The cast relies on color_corners inflating to a GradientDrawable; mutate() gives
               // each swatch its own colour instead of the shared resource state.
               GradientDrawable gradientDrawable = (GradientDrawable) imageview.getBackground().mutate();

               gradientDrawable.setColor(color);
               // Ids run 0, 1, 2 and so on, in list order.
               imageview.setId(id);
               imageview.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       chengeTextColor(color);
                   }
               });
               imageview.setPadding(2, 2, 10, 2);
              linearlayout.addView(imageview);
               id=id+1;
           }
       }
    }

    void chengeTextColor(Integer color){
        initialColor=color;
        editText.setTextColor(color);
    }


    /**
     * Ranks colours for the swatch row. Pixels are read from an ARGB_4444 copy, which cuts each
     * channel to 4 bits, so close colours are counted as one. The result starts with the colours
     * that raised the running maximum count, followed by up to 100 distinct colours in HashMap
     * order, so a colour can be listed twice. Example: counts A=5, B=3, C=9 iterated in that order
     * give topColors [A, C] and the result [A, C, A, B, C].
     */
    public List getColorsFromImage(Bitmap bitmap) {
        Objects.requireNonNull(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int pixels[] = new int[size];

        bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        HashMap<Integer, Integer> colorCounts = new HashMap<>();
        Integer currentMax = 0;

        for (int pixel : pixels) {
            Integer color = pixel;
            if (colorCounts.get(color) == null) {
                colorCounts.put(color, 1);
            } else {
                colorCounts.put(color, colorCounts.get(color) + 1);
            }
        }
        List<Integer> sortedColors = new ArrayList<>();

        List<Integer> topColors = new ArrayList();

        int currentMostUsed = 0;
        int index=0;
        // colors that raise the running maximum count go first; the first 100 distinct colors follow
        for(Map.Entry colorCount : colorCounts.entrySet()) {
            // Colour 0 never enters topColors, though it can still be among the first 100; the
            // last colour added here is the most frequent non-zero colour.
            if((Integer) colorCount.getValue() > currentMostUsed&&(Integer) colorCount.getKey()!=0) {
                currentMostUsed = (Integer) colorCount.getValue();
                topColors.add((Integer) colorCount.getKey());
            }
            if(index<100){
                sortedColors.add((Integer) colorCount.getKey());
            }
            index=index+1;
        }
        if(topColors.size()>0)
        sortedColors.addAll(0,topColors);

        return sortedColors;


    }

    /**
     * Called by the bottom sheet with the chosen font file name. It applies the font at once and
     * saves it, so the next opening of this screen starts with it.
     */
    @Override
    public void onButtonClicked(String text) {
        Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "font/"+text);
        editText.setTypeface(myTypeface);
        SharedPreferences preferences = getSharedPreferences("Text", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("font", text);
        editor.commit();
        // Asks for the keyboard to stay visible after the font choice.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * The check only rejects an empty field, so text made only of spaces passes. The new TextView
     * takes the EditText's colours, typeface and gravity, with fontSize as its size. Colour and
     * size are saved here, while the font was saved when chosen. The result carries the TextClass
     * under "ObjText" with RESULT_OK; an empty field shows a toast and leaves the screen open.
     */
    public void sendText(){

        if(!editText.getText().toString().matches("")) {
            TextClass textClass = new TextClass();
            textClass.textView = new TextView(this);
            textClass.textView.setText(editText.getText().toString());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textClass.textView.setLayoutParams(lp);
            textClass.textView.setTextColor(editText.getTextColors());
            textClass.textView.setTextSize(fontSize);
            textClass.textView.setTypeface(editText.getTypeface());
            textClass.textView.setGravity(editText.getGravity());
            SharedPreferences preferences = getSharedPreferences("Text", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The default colour of the state list is what onCreate reads back under "color".
            int color = editText.getTextColors().getDefaultColor();
            editor.putInt("color", color);
            editor.putFloat("size", fontSize);

            editor.commit();
            Intent intent = new Intent();
            intent.putExtra("ObjText", textClass);
            setResult(RESULT_OK, intent);

            finish();
            // Passing 0, 0 turns off the closing animation; the same pair follows every finish in
            // this class.
            overridePendingTransition(0, 0);
        }else
            Toast.makeText(this,"يجب كتابة النص",Toast.LENGTH_SHORT).show();
    }

    public void opnePikerColors(){
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, initialColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        initialColor = color;
                        editText.setTextColor(color);
                    }
                });
        colorPicker.show();
    }

    /**
     * Shrinks the text by 2 while it is above 20, so from 30 it goes 28, 26 … 20 and stops;
     * plusAction grows it by 2 up to 70. Neither saves the size, which happens on send.
     */
    public void mainsAction(View view) {
        if(fontSize>20){
            fontSize=fontSize -2;
            editText.setTextSize(fontSize);
        }
    }
    public void plusAction(View view) {
        if(fontSize<70){
            fontSize=fontSize +2;
            editText.setTextSize(fontSize);

        }
    }
    /**
     * The first back-key press goes to onBackPressed; repeats while the key is held fall through
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);

    }

    public void closeView(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
