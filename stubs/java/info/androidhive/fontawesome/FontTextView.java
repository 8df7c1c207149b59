// Stand-in for the Font Awesome text view library: shows the fa_* icon strings (code points) in the icon font
// that ships in the app's assets (Font Awesome 4.7, copied from Debian's fonts-font-awesome).
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        useIconFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useIconFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useIconFont();
    }

    private void useIconFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf"));
    }
}
