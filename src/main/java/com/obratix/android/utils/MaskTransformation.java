/*
 * Implements TransformationMethod as an identity: getTransformation returns the source unchanged
 * and focus changes are ignored, so setting it on a field replaces any masking method the field
 * had.
 */
package com.obratix.android.utils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Put on the login screens' account, phone and password fields in place of the platform's password
 * dots: the field shows its text as typed.
 */
public class MaskTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }
}
