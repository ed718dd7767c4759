/*
 * Multi-select screen listing the all-selected row followed by every merchant that
 * RealmUtils.getMerchantList returns. firstLevel collects the merchants' value texts in
 * getDataList, and handleDataChange and getValueText use it to decide the all-selected state and
 * to build the comma-joined result. There is a single level: checking all-selected checks every
 * merchant, unchecking it clears the set, and the sentinel stays on exactly when every merchant is
 * checked.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.RealmUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterMerchantSelectActivity extends SelectionActivity {
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        ArrayList<SelectionActivityItem> selectionActivityItems = new ArrayList<>();
        selectionActivityItems.add(new AllFilter(context.getString(R.string.filter_all_merchant)));
        List<Merchant> merchantList = RealmUtils.getMerchantList();

        for (Merchant merchant : merchantList) {
            selectionActivityItems.add(merchant);
            // Value texts, not display texts, go into firstLevel and the result, so two merchants
            // with the same value text collapse into one entry.
            firstLevel.add(merchant.getValueText());
        }
        return selectionActivityItems;
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    public void handleDataChange(HashSet<String> map, String valueText) {
        // The tap is already applied, so membership tells whether the row was checked or
        // unchecked.
        boolean isAdd = map.contains(valueText);
        if (valueText.equals("all_seleceted")) {
            if (isAdd) {
                for (String key : firstLevel) {
                    map.add(key);
                }
            } else {
                // Unchecking all-selected drops every merchant, not only the sentinel.
                map.clear();
            }
        }

        // With no merchants this loop leaves the flag true and the sentinel is added.
        boolean enableAllFilter = true;
        for (String str : firstLevel) {
            enableAllFilter = enableAllFilter && map.contains(str);
        }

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

        // When everything is selected, the sentinel is returned instead of a list.
        if (set.contains("all_seleceted")) return "all_seleceted";
        for (String first : firstLevel) {
            if (set.contains(first)) {
                sb.append(first).append(",");
            }
        }

        // Example: merchants a, b and c with a and c checked gives "a,c" or "c,a", depending on
        // HashSet order; none checked gives "".
        return sb.length() != 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        HashSet<Integer> set = new HashSet<>();
        // Only position 0, the all-selected row, gets a bottom margin.
        set.add(0);
        return set;
    }

    @Override
    protected int getTitleRes() {
        return R.string.filter_merchant_title;
    }

    @Override
    protected boolean hideSearchView() {
        return false;
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }
}
