/*
 * Posts the assignment to the view's message queue, so it runs on the UI thread after work already
 * queued, such as layout; a null view is ignored.
 */
package com.obratix.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a bitmap into an ImageView once the view has been laid out.
 */
public class BitmapUtils {

    public static void setBitmapWhenLaidOut(final ImageView target, final Bitmap bitmap) {
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                target.setImageBitmap(bitmap);
            }
        });
    }
}
