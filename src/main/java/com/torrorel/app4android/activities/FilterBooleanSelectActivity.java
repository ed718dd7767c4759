/*
 * Selection screen for the yes/no filters: it lists an all-selected row plus "true" and "false",
 * lets both be checked, and keeps the all-selected entry in the selection set in step with them.
 * The title comes from the "title" extra and falls back to the generic filter title. getDataList
 * fills firstLevel, which handleDataChange and getValueText both depend on, so it must run before
 * them.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.BooleanSelection;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterBooleanSelectActivity extends SelectionActivity {
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected int getTitleRes() {
        return getIntent().getIntExtra("title", R.string.key_filter);
    }

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        ArrayList<SelectionActivityItem> list = new ArrayList<>();
        list.add(new AllFilter(context.getString(R.string.filter_all_all)));

        // These two values make up the full set, so all-selected is on exactly when both are in
        // the selection.
        firstLevel.add(Boolean.TRUE.toString());
        firstLevel.add(Boolean.FALSE.toString());

        list.add(new BooleanSelection(Boolean.TRUE.toString()));
        list.add(new BooleanSelection(Boolean.FALSE.toString()));
        return list;
    }

    @Override
    public void handleDataChange(HashSet<String> map, String valueText) {
        // The tap is already applied to the set, so membership tells whether valueText was just
        // checked or unchecked.
        boolean isAdd = map.contains(valueText);
        if (valueText.equals("all_seleceted")) {
            if (isAdd) {
                for (String key : firstLevel) {
                    map.add(key);
                }
            } else {
                // Unchecking all-selected clears everything, including any single value.
                map.clear();
            }
        }

        boolean enableAllFilter = true;
        for (String first : firstLevel) {
            enableAllFilter = enableAllFilter && map.contains(first);
        }

        // If firstLevel were still empty this would always add the sentinel, since the loop leaves
        // enableAllFilter true.
        if (enableAllFilter) {
            map.add("all_seleceted");
        } else {
            map.remove("all_seleceted");
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getValueText() {
        HashSet<String> set = adapter.getMap();
        StringBuffer sb = new StringBuffer();

        // Because checking both values also sets the sentinel, the list built below holds at most
        // one value, for example "true".
        if (set.contains("all_seleceted")) return "all_seleceted";
        for (String first : firstLevel) {
            if (set.contains(first)) {
                sb.append(first).append(",");
            }
        }

        // Drops the trailing comma; no selection gives "", which FilterActivity stores as
        // all-selected.
        return sb.length() != 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    @Override
    public String getType() {
        return "Boolean";
    }


    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        HashSet<Integer> set = new HashSet<>();
        // Position 0, the all-selected row, is the one given a bottom margin.
        set.add(0);
        return set;
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }
}
