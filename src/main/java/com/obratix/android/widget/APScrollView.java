/*
 * A ScrollView subclass that adds no behaviour of its own. Its three constructors pass straight to
 * ScrollView's, so it can be built in code or inflated from XML layouts, with or without a default
 * style attribute.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling container of the login screens' forms (they scroll it so that a focused field stays
 * in sight).
 */
public class APScrollView extends ScrollView {

    public APScrollView(Context context) {
        super(context);
    }

    public APScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
