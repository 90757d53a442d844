/*
 * Builds the rows of the saved-account list on top of AutoCompletedViewAdapter, whose mList
 * supplies each row's account text. Each row is a horizontal LinearLayout holding a weighted
 * TextView and a transparent delete ImageButton. A click on the button only passes the row's
 * position to the DelOnClickListener, if one is set; removing the entry and refreshing the list
 * are left to that listener.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.utils.ResourceUtils;


/**
 * The saved-account list: one row per account name, each with a delete button that tells the
 * DelOnClickListener which row it is.
 */
public class UserAutoViewAdapter extends AutoCompletedViewAdapter {

    /**
     * v is the clicked delete button and position is the adapter position its row was last bound
     * to.
     */
    public interface DelOnClickListener {
        void delOnClick(View v, int position);
    }

    private Context context;
    private DelOnClickListener delOnClickListener;

    public UserAutoViewAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setDelOnClickListener(DelOnClickListener listener) {
        this.delOnClickListener = listener;
    }

    /**
     * Recycled rows are reused as they are, so the child order must stay fixed: the text at index
     * 0 and the button at index 1.
     */
    public View getView(final int position, View contentView, ViewGroup parent) {
        LinearLayout row;
        if (null == contentView) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(16);
            tv.setHeight(100);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 gives the text all the width the button's wrap_content leaves
            // free.
            row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageButton del = new ImageButton(context);
            del.setImageResource(ResourceUtils.getDrawableId(context, "obratix_ic_clear"));
            del.setBackgroundColor(Color.TRANSPARENT);
            row.addView(del, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) contentView;
        }
        ((TextView) row.getChildAt(0)).setText(mList.get(position));
        // The listener is replaced on every bind, because a recycled row may now show a different
        // position. Each listener captures the final position of this call.
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after the rows were built still
                // receives clicks.
                if (delOnClickListener != null) {
                    delOnClickListener.delOnClick(v, position);
                }
            }
        });
        return row;
    }
}
