/*
 * Sets the app's font on every instance, in both the code constructor and the layout constructor,
 * so either path ends with the same typeface.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (assets/fonts/supercell.ttf), made in code or from a layout.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        setFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        // Reads the font file from the assets on every construction.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/supercell.ttf"));
    }
}
