/*
 * Builds the income and expense chart entries for the pie-chart screen, grouped by account. Both
 * lists go through getList, which loads matching receipts for the selected month or the whole
 * year. It sums their amounts per account in the main currency and turns each total into a
 * BarChartItem sorted by name. processFilter narrows a given filter to the account id string
 * passed in.
 */
package com.torrorel.app4android.fragments;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.FilterType;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsFragment extends PieChartBaseFragment {
    @Override
    List<BarChartItem> getIncomeList() {
        return getList(FilterType.Income.getFilterInfo());
    }

    @Override
    List<BarChartItem> getExpenseList() {
        FilterInfo filterInfo = new FilterInfo();
        // The expense view also takes refunds, joined as a comma-separated type list. getList
        // subtracts them so they offset expenses.
        filterInfo.setType(FilterType.Expense.name()+","+FilterType.Refund.name());

        return getList(filterInfo);
    }

    @Override
    protected FilterInfo processFilter(FilterInfo info, String item) {
        info.setAccount(item);
        return info;
    }

    private List<BarChartItem> getList(FilterInfo filterInfo){
        List<Receipt> list = RealmUtils.getReceiptByFilter(false, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth(),filterInfo,null, false);

        // build
        Map<Integer, Double> map = new HashMap<>();
        List<BarChartItem> result = new ArrayList<>();

        Currency main = RealmUtils.getCurrencyById(AccountSetting.getMainCurrency());

        for (Receipt item : list) {
            Integer key = item.getAccount_id();

            // Receipts without an account are skipped. Refunds count negative, e.g. expenses of 50
            // and 30 and a refund of 20 on one account give 60.
            if (key != null) {
                if (map.containsKey(key)) {
                    double previous = map.get(key);
                    int signal  = item.getType() == ReceiptType.REFUND.getType() ? -1 : 1;
                    map.put(key, previous + signal * item.getAmountInCurrency( main));
                } else {
                    int signal  = item.getType() == ReceiptType.REFUND.getType() ? -1 : 1;
                    map.put(key, signal * item.getAmountInCurrency(main));
                }
            }
        }

        for (int key : map.keySet()) {
            Account account = RealmUtils.getAccountById(key);

            // An id with no stored account still gets an entry, labelled no_data with the raw id
            // and a random colour, so its amount stays in the chart.
            result.add(new BarChartItem(
                    account == null ? getString(R.string.no_data) : account.getName(),
                    account == null ? String.valueOf(key) : String.valueOf(account.getId()),
                    account == null ? UIUtil.getRandomColor() : account.getShowColor(),
                    map.get(key)));
        }
        // The list is sorted by name, ignoring case, because HashMap iteration order alone is
        // unpredictable.
        Collections.sort(result, (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        return result;
    }
}
