/*
 * Stand-in for the request options of the image-loading library the app was built with (no
 * registry serves it under this name).
 */
package com.a.a.g;

public class e {

    public boolean centerCrop;

    /** Scales the picture to fill the view, cropping what overflows. */
    public e e() {
        centerCrop = true;
        return this;
    }
}
