/*
 * Stand-in for the image-loading library the app was built with (no registry serves it under
 * this name). It loads a drawable resource into an ImageView, at once and on the calling thread.
 */
package com.a.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;

import com.a.a.g.e;

public class c_2 {

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public static c_2 a(Fragment fragment) {
        return new c_2();
    }

    public static c_2 b(Context context) {
        return new c_2();
    }

    /** A request for the drawable with this resource id. */
    public Request a(Integer drawableId) {
        return new Request(drawableId);
    }

    public static class Request {
        private final int drawableId;
        private e options;

        private Request(int drawableId) {
            this.drawableId = drawableId;
        }

        public Request a(e options) {
            this.options = options;
            return this;
        }

        /** Puts the drawable into the view, applying the options first. */
        public void a(ImageView view) {
            if (options != null && options.centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            view.setImageResource(drawableId);
        }
    }
}
