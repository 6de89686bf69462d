/*
 * Adapts a list of strings to a list widget, showing each string as one padded, dark-gray 15 sp
 * TextView. The list is kept by reference, so the count and items always reflect its current
 * contents.
 */
package com.zero.iad.core.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.core.utils.ScreenUtils;

import java.util.List;

/**
 * The landing page's more-menu: one line of text per item.
 */
public class MoreMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> items;

    public MoreMenuAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews made below, so the cast holds. Styling is applied
        // once per new view, and on reuse only the text changes.
        TextView item = (TextView) convertView;
        if (item == null) {
            item = new TextView(context);
            int padding = ScreenUtils.dpToPx(12.0F);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(Color.parseColor("#333333"));
        }
        item.setText(items.get(position));
        return item;
    }
}
