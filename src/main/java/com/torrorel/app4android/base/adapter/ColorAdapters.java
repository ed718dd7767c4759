/*
 * Feeds a grid of colour swatches: each list entry is one cell whose background is painted with
 * the colour that UIUtil.getColorByRgb derives from that string. ColorDialog passes it strings of
 * the form rgb(r,g,b) and reads the tapped position back from the same list.
 */
package com.torrorel.app4android.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrorel.android.R;
import com.torrorel.app4android.utils.UIUtil;

import java.util.ArrayList;

public class ColorAdapters extends BaseAdapter {
    ArrayList<String> color_list;
    Context context;

    public ColorAdapters(final ArrayList<String> color_list, Context context) {
        this.color_list = color_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return color_list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final String color = color_list.get(position);
        final ViewHolder holder;
        // A null view means no recycled cell is available, so a new one is inflated and its swatch
        // view is cached in a ViewHolder kept as the tag; recycled cells reuse that holder and
        // skip the lookup.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.color_view, null);
            holder.view = view.findViewById(R.id.colorview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.view.setBackgroundColor(UIUtil.getColorByRgb(color));
        return view;
    }

    static class ViewHolder {
        View view;
    }
}
