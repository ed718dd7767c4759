/*
 * Multi-choice account filter. The list is an "all accounts" entry followed by every enabled
 * account, and firstLevel records each account's value text. handleDataChange keeps the
 * "all_seleceted" marker in step with the individual choices. getValueText turns the selection
 * into either that marker or a comma-joined list of account value texts.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.services.RealmUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterAccountSelectActivity extends SelectionActivity {

    /**
     * Filled by getDataList, which must run before handleDataChange and getValueText can use it.
     * Repeated calls only add the same strings again.
     */
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        ArrayList<SelectionActivityItem> result = new ArrayList<>();
        result.add(new AllFilter(context.getString(R.string.filter_all_account)));
        for (Account account : RealmUtils.getEnabledAccountList()) {
            result.add(account);
            firstLevel.add(account.getValueText());
        }
        return result;
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }

    @Override
    public void handleDataChange(HashSet<String> mapData, String valueText) {
        // flag records whether valueText is in the selection right now. For the all entry, being
        // selected selects every account, and being unselected clears everything.
        boolean flag = mapData.contains(valueText);

        if (valueText.equals("all_seleceted")) {
            if (flag) {
                for (String string : firstLevel) {
                    mapData.add(string);
                }
            } else {
                mapData.clear();
            }
        }

        // allSelected stays true only if every account is selected. For example, with accounts {A,B}
        // and only A selected it becomes false and the marker is removed. With no accounts at all
        // it stays true and the marker is added.
        boolean allSelected = true;
        for (String str : firstLevel) {
            if (allSelected && mapData.contains(str))
                continue;
            allSelected = false;
        }

        if (allSelected) {
            mapData.add("all_seleceted");
        } else {
            mapData.remove("all_seleceted");
        }

        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getValueText() {
        // When the marker is present it is returned alone. Otherwise the selected accounts are
        // joined in HashSet iteration order, for example "A,B", and the trailing comma is cut off;
        // an empty selection gives "".
        HashSet<String> mapData = adapter.getMap();
        StringBuffer filterText = new StringBuffer();
        if (mapData.contains("all_seleceted")) {
            return "all_seleceted";
        } else {
            for (String firstLevelText : firstLevel) {
                if (mapData.contains(firstLevelText)) {
                    filterText.append(firstLevelText);
                    filterText.append(",");
                }
            }
        }
        if (filterText.length() != 0) {
            return filterText.substring(0, filterText.length() - 1);
        } else {
            return filterText.toString();
        }

    }

    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        HashSet<Integer> set = new HashSet<>();
        // Position 0, the all-accounts entry, gets a bottom margin.
        set.add(0);
        return set;
    }

    @Override
    protected boolean hideSearchView() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.filter_account_title;
    }
}
