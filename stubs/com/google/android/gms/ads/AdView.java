/*
 * Stand-in for the mobile ads service's banner view (not served by any registry here). It never
 * loads an ad, so it stays as laid out and never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without an ad there is nothing to wrap: the banner takes its width and, unless laid out
     * with a fixed height, no height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is discarded here, whereas the real view keeps it for ad events.
     */
    public void setAdListener(AdListener listener) {
    }
}
