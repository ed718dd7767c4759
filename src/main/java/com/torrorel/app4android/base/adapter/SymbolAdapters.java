/*
 * Feeds a grid of symbol images, one cell per name in the array. At display time each name is
 * turned into a drawable resource id and set as the cell's background, with a blue colour filter
 * applied. Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.torrorel.app4android.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrorel.android.R;

public class SymbolAdapters extends BaseAdapter {
    String[] symbol_list;
    Context context;

    public SymbolAdapters(String[] symbol_list, Context context) {
        this.symbol_list = symbol_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return symbol_list.length;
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
    public android.view.View getView(int position, View view, ViewGroup viewGroup) {
        final String symbol = symbol_list[position];
        final SymbolAdapters.ViewHolder holder;
        // Only a fresh cell is inflated and searched; a recycled one already carries its holder,
        // so the same ImageView is repainted for the new position.
        if (view == null) {
            holder = new SymbolAdapters.ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.symbol_view, null);
            holder.view = view.findViewById(R.id.symbol_view);

            view.setTag(holder);
        } else {
            holder = (SymbolAdapters.ViewHolder) view.getTag();
        }

        // Symbols are drawable resource names, resolved at runtime
        int callforSymbolID = context.getResources().getIdentifier(context.getPackageName() + ":drawable/"
                + symbol, null, null);
        // The id comes from looking up the package name followed by ':drawable/' and the name, so
        // a name 'star' resolves to this app's drawable called star.
        holder.view.setBackgroundResource(callforSymbolID);
        Drawable background = holder.view.getBackground();
        if (background != null) {
            background.mutate().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
        }
        return view;
    }

    static class ViewHolder {
        ImageView view;
    }
}
