/*
 * Stand-in for the view helpers of the PayPal Android SDK (an outside SDK no registry serves
 * here): compiled with the SDK, left out of its jar. Only the members SelectableListAdapter calls:
 * sizes are strings such as "6dip" (null leaves that side as it is).
 */
package com.paypal.android.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** "6dip", "6dp", "6sp" or "6px" (a bare number is dip) in pixels of the view's display. */
    private static int toPixels(DisplayMetrics metrics, String size) {
        String s = size.trim().toLowerCase();
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        if (s.endsWith("dip")) {
            s = s.substring(0, s.length() - 3);
        } else if (s.endsWith("dp")) {
            s = s.substring(0, s.length() - 2);
        } else if (s.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            s = s.substring(0, s.length() - 2);
        } else if (s.endsWith("px")) {
            unit = TypedValue.COMPLEX_UNIT_PX;
            s = s.substring(0, s.length() - 2);
        }
        return Math.round(TypedValue.applyDimension(unit, Float.parseFloat(s.trim()), metrics));
    }

    private static int pick(DisplayMetrics metrics, String size, int current) {
        return size == null ? current : toPixels(metrics, size);
    }

    public static void setMargins(View view, String left, String top, String right, String bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        margins.setMargins(pick(metrics, left, margins.leftMargin), pick(metrics, top, margins.topMargin),
                pick(metrics, right, margins.rightMargin), pick(metrics, bottom, margins.bottomMargin));
        view.setLayoutParams(margins);
    }

    public static void setPadding(View view, String left, String top, String right, String bottom) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        view.setPadding(pick(metrics, left, view.getPaddingLeft()), pick(metrics, top, view.getPaddingTop()),
                pick(metrics, right, view.getPaddingRight()), pick(metrics, bottom, view.getPaddingBottom()));
    }

    /** An ImageView showing a base64-encoded image, described by contentDescription. */
    public static ImageView createImageView(Context context, String base64Image, String contentDescription) {
        ImageView imageView = new ImageView(context);
        byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(contentDescription);
        return imageView;
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(Context context, String width, String height, int rule) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toPixels(metrics, width), toPixels(metrics, height));
        params.addRule(rule);
        return params;
    }

    /** Plain list-row text: dark, 14sp, placed by the given Gravity flags. */
    public static void styleTextView(TextView textView, int gravity) {
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(gravity);
    }
}
