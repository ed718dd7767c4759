/*
 * Lets the user pick several FilterType values as a filter, from a list that begins with an "all"
 * entry followed by one generated item per enum constant. getDataList builds those items and
 * records each constant's name in firstLevel, which handleDataChange and getValueText later
 * compare with the adapter's selection set, so the list has to be built before either runs.
 * handleDataChange adds or removes the "all_seleceted" marker so it matches whether every type is
 * picked. getValueText reports the marker by itself or the picked names as one comma-separated
 * string, and getType takes its result from the launching intent.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.FilterType;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterTypeSelectActivity extends SelectionActivity {

    /**
     * Names of every FilterType constant put in the list; the selection is "all" only when each of
     * these is picked.
     */
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected int getTitleRes() {
        return R.string.filter_type_title;
    }


    @Override
    public boolean isSingleSelection() {
        return false;
    }

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context ctx) {
        ArrayList<SelectionActivityItem> dataList = new ArrayList<>();
        dataList.add(new AllFilter(ctx.getString(R.string.filter_all_type)));
        for (FilterType filterType : FilterType.values()) {
            // Each item shows and reports the enum name, claims a color but gives 0, has no icon
            // and is never disabled.
            SelectionActivityItem item = new SelectionActivityItem() {
                @Override
                public String getShowText() {
                    return filterType.name();
                }

                @Override
                public String getValueText() {
                    return filterType.name();
                }

                @Override
                public boolean hasColor() {
                    return true;
                }

                @Override
                public int getShowColor() {
                    return 0;
                }

                @Override
                public boolean hasIcon() {
                    return false;
                }

                @Override
                public int getShowIcon() {
                    return 0;
                }

                @Override
                public boolean isDisable() {
                    return false;
                }
            };
            dataList.add(item);
            // Being a set, repeated loads leave one entry per constant.
            firstLevel.add(filterType.name());
        }
        return dataList;
    }


    @Override
    public String getType() {
        // Read from the intent's "type" extra; getStringExtra yields null when the extra is
        // absent.
        return getIntent().getStringExtra("type");
    }

    @Override
    protected String getValueText() {
        HashSet<String> set = adapter.getMap();

        StringBuffer stringBuffer = new StringBuffer();
        // Once the marker is picked, only the marker is reported.
        if(set.contains("all_seleceted")){
            return "all_seleceted";
        }
        // The names come out in HashSet order, which need not match the enum order.
        for (String valueText : firstLevel) {
            if(set.contains(valueText)){
                stringBuffer.append(valueText);
                stringBuffer.append(",");
            }
        }

        String result;
        // Cuts the final comma: picked "X" and "Y" build "X,Y," and give "X,Y"; no picks give "".
        if (stringBuffer.length() != 0) {
            result = stringBuffer.substring(0, stringBuffer.length() - 1);
        } else {
            result = stringBuffer.toString();
        }
        return result;
    }
    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        HashSet<Integer> set = new HashSet<>();
        // Position 0 holds the AllFilter item added first in getDataList.
        set.add(0);
        return set;

    }

    @Override
    public void handleDataChange(HashSet<String> set, String valueText) {
        // Tapping the marker fills the set with every type name when it is present, or empties the
        // set when it is absent.
        boolean check = set.contains(valueText);
        if (valueText.equals("all_seleceted")) {
            if (check) {
                //select all
                for (String selecteText : firstLevel) {
                    set.add(selecteText);
                }
            } else {
                //cancel select all
                set.clear();
            }
        }

        boolean isAll = true;

        //check whether every item is selected
        for (String selecteText : firstLevel) {
            // A single missing name makes isAll false; if FilterType had no constants it would
            // stay true.
            if (!(isAll && set.contains(selecteText))) {
                isAll = false;
            }
        }

        // Keeps the marker consistent after any tap, such as unpicking one type after "all".
        if (isAll) {
            set.add("all_seleceted");
        } else {
            set.remove("all_seleceted");
        }
        // Skips the refresh while no adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }

}
