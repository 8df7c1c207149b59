/*
 * Holds one TextView in a static field that is reached through the class itself rather than
 * through an instance.
 */
package com.evlerix.snapfilterandroid;

import android.widget.TextView;

import java.io.Serializable;

public class TextClass implements Serializable{
    public static TextView textView;

}
