/*
 * Stand-in for the Android Simple Tooltip library (no registry that this build reaches serves
 * it). A tooltip is a content view shown as an overlay in the anchor's root view, placed next to
 * the anchor by its gravity.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleTooltip {

    /** Called when a tooltip is dismissed. */
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private final FrameLayout overlay;
    private final View content;
    private boolean showing;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        overlay = new FrameLayout(context);
        if (builder.layoutId != 0) {
            content = LayoutInflater.from(context).inflate(builder.layoutId, overlay, false);
        } else {
            TextView textView = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.BLACK);
            if (builder.backgroundColor != null) {
                textView.setBackgroundColor(builder.backgroundColor);
            }
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content = textView;
        }
        TextView textView = builder.textViewId != 0 ? (TextView) content.findViewById(builder.textViewId) : (TextView) content;
        if (textView != null && builder.text != null) {
            textView.setText(builder.text);
        }
        overlay.addView(content);

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // The content always takes its own touches, so they never reach the overlay behind it.
        if (builder.dismissOnInsideTouch) {
            content.setOnClickListener(dismiss);
        } else {
            content.setClickable(true);
        }
        // The overlay covers the root: a modal one holds every touch behind the content, dimmed
        // unless transparent; one that dismisses on outside touch closes on a tap.
        if (builder.dismissOnOutsideTouch) {
            overlay.setOnClickListener(dismiss);
        } else {
            overlay.setClickable(builder.modal);
        }
        if (builder.modal && !builder.transparentOverlay) {
            // The whole root is dimmed evenly here, whereas the real library's overlay can leave a
            // highlighted area around the anchor.
            overlay.setBackgroundColor(0x66000000);
        }
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int bottom, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    /** Shows the tooltip over the anchor's root view. */
    public void show() {
        if (showing) {
            return;
        }
        ((ViewGroup) builder.anchor.getRootView()).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    /** Finds a view in the tooltip's content. */
    public View findViewById(int id) {
        return content.findViewById(id);
    }

    /** Dismisses the tooltip and tells the dismiss listener. */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (builder.listener != null) {
            builder.listener.onDismiss(this);
        }
    }

    /** Tells whether the tooltip shows. */
    public boolean isShowing() {
        return showing;
    }

    /** Puts the content next to the anchor on the side its gravity names, kept inside the root. */
    private void place() {
        int[] anchorAt = new int[2], overlayAt = new int[2];
        View anchor = builder.anchor;
        anchor.getLocationInWindow(anchorAt);
        overlay.getLocationInWindow(overlayAt);
        float ax = anchorAt[0] - overlayAt[0];
        float ay = anchorAt[1] - overlayAt[1];
        int w = content.getWidth(), h = content.getHeight();
        float x = ax + (anchor.getWidth() - w) / 2f;
        float y = ay + (anchor.getHeight() - h) / 2f;
        switch (Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection())) {
            case Gravity.TOP:
                y = ay - h;
                break;
            case Gravity.BOTTOM:
                y = ay + anchor.getHeight();
                break;
            case Gravity.LEFT:
                x = ax - w;
                break;
            case Gravity.RIGHT:
                x = ax + anchor.getWidth();
                break;
        }
        content.setX(Math.max(0, Math.min(x, overlay.getWidth() - w)));
        content.setY(Math.max(0, Math.min(y, overlay.getHeight() - h)));
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int layoutId;
        private int textViewId;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private Integer backgroundColor;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private boolean modal;
        private boolean transparentOverlay = true;
        private OnDismissListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** The content layout and the TextView in it that gets the text. */
        public Builder contentView(int layoutId, int textViewId) {
            this.layoutId = layoutId;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder text(int stringRes) {
            this.text = context.getString(stringRes);
            return this;
        }

        /** The side of the anchor the tooltip shows on (a Gravity value). */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** The pointer's colour; this stand-in draws no pointer. */
        public Builder arrowColor(int color) { return this; }

        /** The background colour of the tooltip's own text view (a content layout keeps its look). */
        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        /** Animation and pointer; this stand-in neither animates nor draws a pointer. */
        public Builder animated(boolean animated) { return this; }

        public Builder showArrow(boolean showArrow) { return this; }

        public Builder onDismissListener(OnDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
