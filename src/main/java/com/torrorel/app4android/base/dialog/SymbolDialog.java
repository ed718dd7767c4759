/*
 * Shows a bottom sheet that holds a three-column grid of symbol names read from a string array
 * resource. A tap passes the tapped position and its name to the given interface and then
 * dismisses the sheet. The class has no state, and each call builds a new dialog.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.adapter.SymbolAdapters;

public class SymbolDialog {

    public static void show(Activity activity,SymbolsInterface SymbolsInterface){
        View view = activity.getLayoutInflater().inflate(R.layout.grid_view, null);
        // A plain Dialog with a sheet style, given full width and bottom gravity, so it sits along
        // the screen's lower edge; tapping outside or Back closes it without calling the
        // interface.
        Dialog mBottomSheetDialog = new Dialog (activity, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view);
        mBottomSheetDialog.setCancelable (true);
        mBottomSheetDialog.getWindow ().setLayout (WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
        // The dialog is shown before the adapter is set; the grid is filled right after, within
        // the same call.
        mBottomSheetDialog.show();

        final String Symbol[] = activity.getResources().getStringArray(R.array.SymbolType);
        GridView gridView = view.findViewById(R.id.list);

        SymbolAdapters SymbolAdapters = new SymbolAdapters(Symbol,activity);
        gridView.setAdapter(SymbolAdapters);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the same array handed to the adapter, by the tapped
                // position, so the two stay in step only while the adapter keeps array order.
                SymbolsInterface.getSymbolId(position,Symbol[position]);
                mBottomSheetDialog.dismiss();
            }
        });
    }
    public interface SymbolsInterface{
         void getSymbolId(int id,String symbolName);
    }
}
