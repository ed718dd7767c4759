/*
 * Backs a SelectionActivity list in single-select or multi-select mode. Selections are tracked by
 * each item's value text, seeded from the comma-separated oldData. Values listed in the
 * comma-separated disable string are refused with a toast. In single mode a tap returns the value
 * to the caller and finishes the activity. In multi mode a tap toggles the row and reports the
 * updated set through handleDataChange.
 */
package com.torrorel.app4android.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.SelectionActivity;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.ui.viewholder.SelectionViewHolder;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.UIUtil;

import java.util.HashSet;
import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionViewHolder> {
    private List<? extends SelectionActivityItem> mData;
    private SelectionActivity mActivity;
    private HashSet<String> selectedValues;
    private HashSet<String> disabledValues;
    /**
     * Holds adapter positions, not values. The constructor replaces this default set with the one
     * passed in.
     */
    private HashSet<Integer> showMarginBottom = new HashSet<>();

    private String searchText = "";

    public SelectionAdapter(
            List<? extends SelectionActivityItem> mData,
            SelectionActivity mActivity,
            String oldData,
            String disable,
            HashSet<Integer> showMarginBottom
    ) {
        this.mData = mData;
        this.mActivity = mActivity;
        // The data size is used only as the initial capacity.
        this.selectedValues = new HashSet<>(mData.size());
        this.disabledValues = new HashSet<>(mData.size());
        this.showMarginBottom = showMarginBottom;

        if (UIUtil.isValidText(disable)) {
            // Empty pieces are skipped, so "a,,b" disables only "a" and "b".
            for (String s : disable.split(",")) {
                if (!s.isEmpty()) {
                    disabledValues.add(s);
                }
            }
        }

        // In multi mode each seeded value is reported to handleDataChange as soon as it is added,
        // together with the set as built so far. In single mode the whole string is kept as one
        // value, so "a,b" stays a single entry.
        if (!mActivity.isSingleSelection()) {
            for (String s : oldData.split(",")) {
                if (!s.isEmpty()) {
                    selectedValues.add(s);
                    mActivity.handleDataChange(selectedValues, s);
                }
            }
        } else if (!oldData.isEmpty()) {
            selectedValues.add(oldData);
        }
    }

    /**
     * The list itself is not filtered here. The text is only handed to each holder on the full
     * rebind.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.selection_item_viewholder, parent, false);
        final SelectionViewHolder selectionViewHolder = new SelectionViewHolder(view);


        // The listener is attached once per holder and reads the holder's value text at tap time,
        // so it follows whatever item the holder is currently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disabledValues.contains(selectionViewHolder.getValueText())) {
                    UIUtil.showToast("***not valid selection", mActivity);
                    return;
                }
                if (mActivity.isSingleSelection()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", selectionViewHolder.getValueText());
                    intent.putExtra("type", mActivity.getType());
                    // Echoes back the index from the launching intent, or -1 if the intent had
                    // none.
                    intent.putExtra("index", mActivity.getIntent().getIntExtra("index", -1));
                    mActivity.setResult(Extras.Code.ReponseOK, intent);
                    mActivity.finish();
                } else {

                    // toggleChecked() flips the row's check state and returns the new state, which
                    // decides add or remove.
                    if (selectionViewHolder.toggleChecked()) {
                        selectedValues.add(selectionViewHolder.getValueText());
                    } else {
                        selectedValues.remove(selectionViewHolder.getValueText());
                    }
                    mActivity.handleDataChange(selectedValues, selectionViewHolder.getValueText());
                }
            }
        });
        return selectionViewHolder;
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        // The checked state is recomputed from selectedValues on every bind, so reused rows never
        // keep a stale check. The margin is keyed by adapter position.
        holder.setData(mData.get(position), selectedValues.contains(mData.get(position).getValueText()), searchText, showMarginBottom.contains(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public HashSet<String> getMap() {
        // Returns the live set, not a copy, so changes made by the caller affect the adapter.
        return (selectedValues);
    }
}
