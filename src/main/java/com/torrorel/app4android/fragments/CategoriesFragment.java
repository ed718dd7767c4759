/*
 * Builds the income and expense chart entries for the pie-chart screen, grouped by category.
 * getList loads receipts for the selected month or the whole year, sums each category's amounts in
 * the main currency with refunds subtracted, and returns name-sorted BarChartItems. processFilter
 * narrows a given filter to the category id string passed in.
 */
package com.torrorel.app4android.fragments;

import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.FilterType;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesFragment extends PieChartBaseFragment {
    @Override
    List<BarChartItem> getIncomeList() {
        return getList(FilterType.Income.getFilterInfo());
    }

    @Override
    List<BarChartItem> getExpenseList() {
        FilterInfo filterInfo = new FilterInfo();
        // Expenses and refunds are requested together as a comma-separated type list, so refunds
        // can reduce the category totals below.
        filterInfo.setType(FilterType.Expense.name()+","+FilterType.Refund.name());

        return getList(filterInfo);
    }

    @Override
    protected FilterInfo processFilter(FilterInfo info, String item) {
        info.setCategory(item);
        return info;
    }

    private List<BarChartItem> getList(FilterInfo filterInfo){
        List<Receipt> list = RealmUtils.getReceiptByFilter(false, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth(),filterInfo,null, false);

        // build
        Map<Integer, Double> map = new HashMap<>();
        List<BarChartItem> result = new ArrayList<>();

        Currency main = RealmUtils.getCurrencyById(AccountSetting.getMainCurrency());

        for (Receipt item : list) {
            Integer key = item.getCategory_id();
            // Receipts with no category are skipped. For example, an expense of 40 and a refund of
            // 15 in one category sum to 25.
            if (key != null) {
                if (map.containsKey(key)) {
                    double previous = map.get(key);
                    int signal  = item.getType() == ReceiptType.REFUND.getType() ? -1 : 1;
                    map.put(key, previous + signal * item.getAmountInCurrency(main ));
                } else {
                    int signal  = item.getType() == ReceiptType.REFUND.getType() ? -1 : 1;
                    map.put(key, signal * item.getAmountInCurrency(main));
                }
            }
        }

        for (int key : map.keySet()) {
            Category cat = RealmUtils.getCategoryById(key);
            // Unlike the per-account chart, an id with no stored category is dropped here, so its
            // amount appears in no entry.
            if(cat != null) {
                result.add(new BarChartItem(
                        cat.getName(),
                        String.valueOf(cat.getId()),
                        cat.getShowColor(),
                        map.get(key)));
            }
        }
        // The entries are sorted by name, ignoring case, because HashMap key order is
        // unpredictable.
        Collections.sort(result, (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));

        return result;
    }
}
