/*
 * Shows a caller-supplied title and list of strings, and reports which one is tapped. getInstance
 * puts the items, title and callback into plain fields rather than the fragment's arguments, so
 * they live only as long as this instance. onCreateView inflates the layout and binds the two
 * views through ButterKnife. onViewCreated fills the views and wires the taps, and onDestroyView
 * releases the binding. onStart sizes the window to its content.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torrorel.android.R;

/**
 * A titled list of strings to choose one from. A tap reports the position and the string and
 * closes the dialog; back or a touch outside closes it without a choice.
 */
public class StringListDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lst_content)
    ListView lstContent;

    private String[] items;
    private String titleString;
    private DecimalDigitsDialogCallback callback;
    private Unbinder unbinder;

    /**
     * Nothing is checked here: the list and the tap handler use items, titleString and callback
     * exactly as they are passed in.
     */
    public static StringListDialog getInstance(String[] items, String title, DecimalDigitsDialogCallback callback) {
        StringListDialog dialog = new StringListDialog();
        dialog.items = items;
        dialog.titleString = title;
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_string_list, container, false);
        // The Unbinder is kept so that onDestroyView can clear the bound view fields once the view
        // is gone.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && callback == null) {
            // Recreated with nothing to list and no one to report a choice to.
            dismiss();
            return;
        }
        tvTitle.setText(titleString);
        // Rows use the plain one-line layout with no choice mode, so no row stays checked, unlike
        // the decimal-digit list.
        lstContent.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, items));
        // The adapter shows items in array order, so the row position indexes the array directly:
        // tapping the third row reports 2 and items[2].
        lstContent.setOnItemClickListener((parent, itemView, position, id) -> {
            if (callback != null)
                callback.onClicked(position, items[position]);
            // Dismissed even when there is no callback, so a tap always closes the dialog.
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls tvTitle and lstContent through the binding. A second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Both sides wrap the content, and the transparent background lets the layout's own
            // background and shape show.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Receives the tapped position together with its string.
     */
    public interface DecimalDigitsDialogCallback {
        void onClicked(int index, String selectedString);
    }
}
