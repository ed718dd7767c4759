/*
 * Multi-select screen for categories, built as a two-level tree: the all-selected row, then the
 * expense categories, then each income category followed by its subcategories. firstLevel holds
 * every category value and secondLevel maps an income category to its subcategory values;
 * getDataList fills both, and handleDataChange and getValueText depend on them. Toggling a parent
 * toggles its children, and the parent's check state is then recomputed from those children.
 * All-selected is set only when every category is checked. The result names a whole parent when it
 * is fully selected and otherwise lists the selected children.
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.AllFilter;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FilterCategorySelectActivity extends SelectionActivity {
    private HashSet<String> firstLevel = new HashSet<>();
    private HashMap<String, HashSet<String>> secondLevel = new HashMap<>();
    /**
     * List positions that get a bottom margin: the all-selected row and the last expense row.
     */
    private HashSet<Integer> integers = new HashSet<>();

    @Override
    protected HashSet<Integer> getShowMarginBottomSet() {
        return integers;
    }

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        ArrayList<SelectionActivityItem> list = new ArrayList<>();
        list.add(new AllFilter(context.getString(R.string.filter_all_category)));

        integers.add(0);

        List<Category> income = RealmUtils.getEnabledCategoryList(1);
        List<Category> expenses = RealmUtils.getEnabledCategoryList(2);

        // Expenses are added first and without their subcategories, so only income categories get
        // a second level.
        for (Category expense : expenses) {
            list.add(expense);
            firstLevel.add(expense.getValueText());
        }

        // Marks the last expense row. With three expenses they sit at positions 1 to 3 and size
        // minus one is 3; with none it is 0, which is already in the set.
        integers.add(list.size() - 1);

        for (Category income1 : income) {
            list.add(income1);
            firstLevel.add(income1.getValueText());

            HashSet<String> temp = new HashSet<>();
            for (SubCategory s : income1.getSub_categories()) {
                list.add(s);
                temp.add(s.getValueText());
            }

            // Income categories without subcategories get no entry, so their own check state stays
            // exactly as tapped.
            if (temp.size() != 0) {
                secondLevel.put(income1.getValueText(), temp);
            }
        }


        return list;
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    public void handleDataChange(HashSet<String> map, String valueText) {
        boolean isAdd = map.contains(valueText);
        if (valueText.equals("all_seleceted")) {
            if (isAdd) {
                for (String key : firstLevel) {
                    map.add(key);
                    if (secondLevel.get(key) != null) {
                        for (String str : secondLevel.get(key)) {
                            map.add(str);
                        }
                    }
                }
            } else {
                map.clear();
            }
        } else if (firstLevel.contains(valueText) && secondLevel.get(valueText) != null) {
            for (String str : secondLevel.get(valueText)) {
                if (isAdd) {
                    map.add(str);
                } else {
                    map.remove(str);
                }
            }
        }

        boolean enableAllFilter = true;
        for (String str : firstLevel) {
            // For parents with children, the parent's mark is derived and is on only when every
            // child is on. Example: parent A with children x and y and only x checked, so A is
            // removed.
            if (secondLevel.containsKey(str)) {
                boolean enableFirstLevel = true;
                for (String first : secondLevel.get(str)) {
                    enableFirstLevel = enableFirstLevel && map.contains(first);
                }

                if (enableFirstLevel) {
                    map.add(str);
                } else {
                    map.remove(str);
                }
            }

            // Parents without children count by their own mark.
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

        if (set.contains("all_seleceted")) return "all_seleceted";
        for (String str : firstLevel) {
            if (set.contains(str)) {
                sb.append(str).append(",");
                // A fully checked parent stands for all its children, so they are not listed
                // separately. Example: A with x and y both checked gives "A"; only x checked gives
                // "x".
                continue;
            }

            if (secondLevel.containsKey(str)) {
                for (String s : secondLevel.get(str)) {
                    if (set.contains(s)) {
                        sb.append(s).append(",");
                    }
                }
            }
        }

        // Order follows HashSet iteration, not list order. The trailing comma is dropped, and an
        // empty result means nothing is selected.
        return sb.length() != 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    @Override
    protected int getTitleRes() {
        return R.string.filter_category_title;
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
