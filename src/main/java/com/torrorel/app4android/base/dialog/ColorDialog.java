/*
 * Shows a full-width dialog anchored to the bottom, with a seven-column grid of colour swatches,
 * and passes the tapped colour to the caller's ColorsInterface as an rgb(r,g,b) string before
 * closing. getColor() builds the palette from the chart library's ColorTemplate sets. The same
 * list backs both the ColorAdapters grid and the click handler, so a grid position always maps to
 * the string at that index.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.adapter.ColorAdapters;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ColorDialog {
    public static void show(final Activity activity, final ColorsInterface colorsInterface) {
        View view = activity.getLayoutInflater().inflate(R.layout.grid_view, null);
        final Dialog mBottomSheetDialog = new Dialog(activity, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        final ArrayList<String> colors = getColor();


        GridView gridView = view.findViewById(R.id.list);
        gridView.setAdapter(new ColorAdapters(colors, activity));
        gridView.setNumColumns(7);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so the callback
                // receives exactly the swatch that was drawn; the dialog is dismissed only after
                // the callback returns.
                String color = colors.get(position);
                colorsInterface.getColorCode(color);
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Concatenates the template palettes in a fixed order and appends holo blue last; reordering
     * these loops changes which colour each grid cell shows.
     */
    public static ArrayList<String> getColor() {
        ArrayList<String> colorList = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colorList.add(getColor(c));

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colorList.add(getColor(c));

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colorList.add(getColor(c));

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colorList.add(getColor(c));

        for (int c : ColorTemplate.PASTEL_COLORS)
            colorList.add(getColor(c));

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colorList.add(getColor(c));

        colorList.add(getColor(ColorTemplate.getHoloBlue()));

        return colorList;
    }

    /**
     * Drops the alpha channel and writes the three colour channels in decimal: a colour with red
     * 255, green 0 and blue 128 becomes rgb(255,0,128).
     */
    private static String getColor(int c) {
        StringBuffer colorCode = new StringBuffer();
        colorCode.append("rgb(")
                .append(Color.red(c)).append(",")
                .append(Color.green(c)).append(",")
                .append(Color.blue(c))
                .append(")");
        return colorCode.toString();
    }

    public interface ColorsInterface {
        void getColorCode(String colorString);
    }
}
