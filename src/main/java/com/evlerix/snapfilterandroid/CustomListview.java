/*
 * Adapts six parallel arrays into list rows, one row per index. The ArrayAdapter holds the titles
 * array, so its length sets the row count, and every other array must be at least as long. getView
 * picks a row layout by text direction and reuses recycled rows through a ViewHolder stored in the
 * view's tag. It then fills the four text fields, builds a rounded-corner copy of the row's
 * drawable and shows the free badge only when that row's flag is "1".
 */
package com.evlerix.snapfilterandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class CustomListview extends ArrayAdapter<String> {
    private String [] titles;
    private String [] prices;
    private String [] dis;
    private String [] detels;
    private String [] isFree;
    private Integer[] images;
    private Activity context;


    public CustomListview(@NonNull Activity context, @NonNull String [] titles, @NonNull String [] prices,
                          @NonNull String [] dis, @NonNull String [] detels, @NonNull Integer [] images,
                          @NonNull String [] isFree) {
        super(context, R.layout.products_layout, titles);
        this.context = context;
        this.titles = titles;
        this.prices = prices;
        this.dis = dis;
        this.detels = detels;
        this.images = images;
        this.isFree = isFree;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Left-to-right locales get products_en_layout and right-to-left ones get products_layout;
        // both layouts must define every id that ViewHolder looks up.
        boolean isEn = true;
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR) {
            isEn = true;
        }else {
            isEn = false;
        }
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder cached in the tag; otherwise the cached holder avoids repeating findViewById.
        if (convertView==null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            if(isEn==true){
                convertView = layoutInflater.inflate(R.layout.products_en_layout,null,true);
            }else {
                convertView = layoutInflater.inflate(R.layout.products_layout, null, true);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setText(titles[position]);
        viewHolder.dicText.setText(dis[position]);
        viewHolder.deteleText.setText(detels[position]);
        viewHolder.priceText.setText(prices[position]);



        // Every call, recycled rows included, decodes the resource and draws a fresh bitmap of the
        // same size. The resource must be a BitmapDrawable or the cast fails. With CLAMP the
        // shader maps source pixels one to one onto the rounded rectangle, and the area outside
        // the corners is left unpainted; for a 200 by 200 image each corner is cut along a 50 px
        // radius.
        Bitmap bitmapImageview = ((BitmapDrawable)context.getResources().getDrawable(images[position])).getBitmap();
        Bitmap output = Bitmap.createBitmap(bitmapImageview.getWidth(),
                bitmapImageview.getHeight(), bitmapImageview.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(bitmapImageview,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        RectF rect = new RectF(0.0f, 0.0f, bitmapImageview.getWidth(), bitmapImageview.getHeight());

        // rect contains the bounds of the shape
        // radius is the radius in pixels of the rounded corners
        // paint contains the shader that will texture the shape
        canvas.drawRoundRect(rect, 50, 50, paint);

        viewHolder.imageView.setImageBitmap(output);


        // Any value other than "1" hides the badge with GONE, so it takes no layout space; a null
        // entry throws here.
        if(isFree[position].equals("1")){
            viewHolder.imageFree.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imageFree.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Caches the six child views of one row so a recycled row can be refilled without looking them
     * up again.
     */
    class ViewHolder{
        ImageView imageView;
        TextView titleText;
        TextView priceText;
        TextView dicText;
        TextView deteleText;
        ImageView imageFree;
        ViewHolder(View view){
            titleText = view.findViewById(R.id.title);
            priceText = view.findViewById(R.id.priceText);
            dicText = view.findViewById(R.id.dic);
            deteleText = view.findViewById(R.id.deteles);
            imageView = view.findViewById(R.id.imageView3);
            imageFree = view.findViewById(R.id.imageFree);
        }
    }

}
