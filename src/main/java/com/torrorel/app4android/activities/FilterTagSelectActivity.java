/*
 * Lets the user pick several tags as a filter from a list that starts with an "all" entry followed
 * by every stored tag, and turns the picks into one string. getDataList fills firstLevel with each
 * tag's value text, and both handleDataChange and getValueText measure the adapter's selection set
 * against it, so the list must be loaded first. handleDataChange keeps the "all_seleceted" marker
 * in that set in step with whether every tag is picked, and getValueText returns either the marker
 * alone or the picked tags joined by commas.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.realm.Tag;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterTagSelectActivity extends SelectionActivity {

    /**
     * Value texts of all loaded tags, the full set against which "everything picked" is judged;
     * being a set, loading twice adds no duplicates.
     */
    private HashSet<String> firstLevel = new HashSet<>();

    @Override
    protected int getTitleRes() {
        return R.string.filter_tag_title;
    }

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context ctx) {
        ArrayList<SelectionActivityItem> dataList = new ArrayList<>();
        dataList.add(new AllFilter(ctx.getString(R.string.filter_all_tag)));
        for (Tag tag : RealmUtils.getTagList()) {
            dataList.add(tag);
            firstLevel.add(tag.getValueText());
        }
        return dataList;
    }


    @Override
    public String getType() {
        return ReceiptDetailItem.SingleItemType.Tags.name();
    }

    @Override
    protected String getValueText() {
        // The adapter's selection set, holding picked value texts plus possibly the
        // "all_seleceted" marker.
        HashSet<String> set = adapter.getMap();

        StringBuffer stringBuffer = new StringBuffer();
        // With the marker present the marker alone is returned, not the list of tags.
        if(set.contains("all_seleceted")){
            return "all_seleceted";
        }
        // HashSet iteration order decides the order of the joined values, not the order of the
        // list.
        for (String valueText : firstLevel) {
            if(set.contains(valueText)){
                stringBuffer.append(valueText);
                stringBuffer.append(",");
            }
        }

        String result;
        // Drops the trailing comma, e.g. picks "a" and "b" build "a,b," and return "a,b"; with
        // nothing picked the result is "".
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
        // Index 0 is the AllFilter entry that getDataList adds first.
        set.add(0);
        return set;

    }


    @Override
    public boolean isSingleSelection() {
        return false;
    }


    @Override
    public void handleDataChange(HashSet<String> set, String valueText ) {
        // For the marker, its presence in the set means select every tag and its absence means
        // clear the whole set.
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

        // isAll turns false once any tag is missing; with no tags loaded it stays true, so the
        // marker is added.
        boolean isAll = true;

        //check whether every item is selected
        for (String selecteText : firstLevel) {
            if (!(isAll && set.contains(selecteText))) {
                isAll = false;
            }
        }

        // Picking the last missing tag adds the marker, and dropping any tag removes it.
        if (isAll) {
            set.add("all_seleceted");
        } else {
            set.remove("all_seleceted");
        }
        // adapter may still be null, so the refresh is skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }

}
