/*
 * Stand-in for the colour constants of the PayPal Android SDK (an outside SDK no registry serves
 * here): compiled with the SDK, left out of its jar.
 */
package com.paypal.android.sdk;

public final class ColorPalette {
    /** Tint of the check mark on the selected row. */
    public static final int SELECTION_COLOR = 0xFF0079C1;

    private ColorPalette() {
    }
}
