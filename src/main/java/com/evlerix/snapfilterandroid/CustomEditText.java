/*
 * An edit text that logs the current text length under the tag "length" on every change, then
 * passes the change to the standard handler.
 */
package com.evlerix.snapfilterandroid;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    /**
     * Only the Context constructor exists, so this view is created in code rather than inflated
     * from XML.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Log.i("length","input text length = " + text.length());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
