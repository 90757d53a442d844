/*
 * Adapts a list of CountryCode entries to a list view, with one plain TextView per row showing the
 * name, a space, a plus sign and the code. Callers fill the public mList directly, and a null list
 * counts as empty.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obratix.android.model.CountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The country / area list of the phone fields: one row per area, its name and dialling code.
 */
public class AreaAutoViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and mutable so callers can replace or refill it; notifying the view of changes is
     * left to them.
     */
    public List<CountryCode> mList;

    public AreaAutoViewAdapter(Context context) {
        this.context = context;
        mList = new ArrayList<CountryCode>();
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int index) {
        return mList == null ? null : mList.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * A recycled row is cast straight to TextView, so every row of this list must come from this
     * method. New rows get black 16sp text and a fixed height of 100 pixels. For name "China" and
     * code 86 the row reads "China +86".
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        TextView tv;
        if (null == contentView) {
            tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(16);
            tv.setHeight(100);
        } else {
            tv = (TextView) contentView;
        }
        // mList is not null-checked here, unlike in getCount; a null list already reports a count
        // of zero, so no row is requested.
        CountryCode area = mList.get(position);
        tv.setText(area.getName() + " +" + area.getCode());
        return tv;
    }
}
