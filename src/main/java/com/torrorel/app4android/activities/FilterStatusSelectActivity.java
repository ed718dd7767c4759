/*
 * Multi-select screen for status filters: the all-selected row followed by one row per status from
 * Status.getEnableStatus. Each row is an anonymous SelectionActivityItem that uses the status name
 * for both its shown text and its value text. firstLevel collects those names in getDataList;
 * handleDataChange keeps the all-selected sentinel in step with them, and getValueText turns the
 * selection into the comma-joined string returned to the filter screen.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.Status;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterStatusSelectActivity extends SelectionActivity {
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        ArrayList<SelectionActivityItem> list = new ArrayList<>();
        list.add(new AllFilter(context.getString(R.string.filter_all_status)));

        // status is final so each anonymous item captures its own status.
        for (final Status status : Status.getEnableStatus()) {
            firstLevel.add(status.statusName);
            // The name this row shows is also the value stored in the filter, because shown text
            // and value text are the same field.
            list.add(new SelectionActivityItem() {
                @Override
                public String getShowText() {
                    return status.statusName;
                }

                @Override
                public String getValueText() {
                    return status.statusName;
                }

                @Override
                public int getShowColor() {
                    return 0;
                }

                @Override
                public int getShowIcon() {
                    return 0;
                }

                @Override
                public boolean hasColor() {
                    return true;
                }

                @Override
                public boolean hasIcon() {
                    return false;
                }

                @Override
                public boolean isDisable() {
                    return false;
                }

            });
        }
        return list;
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }

    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        HashSet<Integer> hashSet = new HashSet<>();
        // Only position 0, the all-selected row, gets a bottom margin.
        hashSet.add(0);
        return hashSet;
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    public void handleDataChange(HashSet<String> map, String valueText) {
        boolean add = true;
        if (valueText.equals("all_seleceted")) {

            // add starts true, so after this step it equals whether all-selected is now in the
            // set, the same test the other selection screens make in one line.
            add = add && map.contains(valueText);
            if (add) {
                for (String key : firstLevel) {
                    map.add(key);
                }
            } else {
                // Unchecking all-selected empties the set, dropping every single status too.
                map.clear();
            }
        }

        // All-selected is on exactly when every status name is in the set; with no enabled
        // statuses the loop leaves this true.
        boolean enableAllFilter = true;
        for (String str : firstLevel) {
            enableAllFilter = enableAllFilter && map.contains(str);
        }

        if (enableAllFilter) {
            map.add("all_seleceted");
        } else {
            map.remove("all_seleceted");
        }

        // Redraws the rows so the derived all-selected mark shows; skipped while no adapter
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getValueText() {
        HashSet<String> set = adapter.getMap();
        StringBuffer sb = new StringBuffer();

        // When everything is selected, the sentinel is returned instead of a list.
        if (set.contains("all_seleceted")) return "all_seleceted";
        for (String first : firstLevel) {
            if (set.contains(first)) {
                sb.append(first).append(",");
            }
        }

        // Example: statuses A, B and C with only B checked gives "B"; none checked gives "", which
        // FilterActivity stores as all-selected.
        return sb.length() != 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    @Override
    protected int getTitleRes() {
        return R.string.filter_status_title;
    }
}
