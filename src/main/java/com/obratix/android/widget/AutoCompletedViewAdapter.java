/*
 * An adapter for an AutoCompleteTextView that shows each string in mList as a plain black TextView
 * row. Its filter ignores the typed constraint and returns the whole list, so the suggestions
 * shown are whatever mList holds at filtering time. Publishing the results refreshes the
 * observers, or tells them the data is invalid when the list is empty.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成文本视图的Adapter
 *
 */
public class AutoCompletedViewAdapter extends BaseAdapter implements Filterable {

    private MyFilter filter;//过滤器
    private Context context; 
    /**
     * A public, mutable list; the filter returns this same list object as its result, not a copy.
     */
    public List<String> mList;
 
    public AutoCompletedViewAdapter(Context context) {
        this.context = context;
        mList = new ArrayList<String>();
    }
 
    //返回List<String>对象的count
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }
    
    //返回索引的对象
    public Object getItem(int index) {
        if (mList == null) {
            return null;
        }
        // An index outside the list throws IndexOutOfBoundsException.
        return mList.get(index);
    }
    
    //返回索引
    public long getItemId(int index) {
        return index;
    }
    
    /*
     * 获得视图以每个元素在列表中显示,
     * 每个元素为一个TextView
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        // TextView:作为根视图
        TextView tv;
        // New rows are created as black 25 sp TextViews; recycled rows are cast back to TextView,
        // so only views made here can be passed back in.
        if (null == contentView) {
            tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(25);
        } else {
            tv = (TextView) contentView;
        }
        //佈局列表项
        tv.setHeight(100);
        String msg = mList.get(position);
        tv.setText(msg);
        return tv;
    }
    
    //创建过滤器的扩展AutoCompleteTextView  
    public Filter getFilter() {
        // The filter is created on first use and the same instance is returned on every later
        // call.
        if (null == filter) {
            filter = new MyFilter();
        }
        return filter;
    }
 
    private class MyFilter extends Filter {
        //执行过滤操作   
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread under Filter's contract, and the constraint is never read.
            FilterResults results = new FilterResults();
            //如果 mList 没有初始化  
            if (mList == null) {
                mList = new ArrayList<String>();
            }
            // 把 List<String>填充结果 
            results.values = mList;
            results.count = mList.size();
            return results;
        }
        
        //通知有关数据的变化  
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result tells observers the data is invalid; otherwise they are told it
            // changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
