/*
 * Builds the JSON strings uploaded for categories, currencies and accounts. Each string has
 * "db_ver" set to "4.0", a default id read from AccountSetting and the list serialised with the
 * shared Gson instance.
 */
package com.torrorel.app4android.utils;

import android.util.Pair;

import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Currency;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

import static com.torrorel.app4android.services.GsonFactory.gson;

public class JsonFormatToUpdateClound {

    /**
     * A null part of either pair becomes 0, which the overload below treats as "no default" and
     * leaves out.
     */
    public static String categoryFormat(List<Category> categories){
        Pair<Integer, Integer> defaultCategoryIncome = AccountSetting.getDefaultCategoryIncome();
        Pair<Integer, Integer> defaultCategoryExpense = AccountSetting.getDefaultCategoryExpense();
        return categoryFormat(categories,
                (defaultCategoryIncome.first==null)?0:defaultCategoryIncome.first,
                (defaultCategoryIncome.second==null)?0:defaultCategoryIncome.second,
                (defaultCategoryExpense.first==null)?0:defaultCategoryExpense.first,
                (defaultCategoryExpense.second==null)?0:defaultCategoryExpense.second);
    }

    public static String categoryFormat(List<Category> categories, int default_income_category_id, int default_income_sub_category_id,
                                        int default_expense_category_id, int default_expense_sub_category_id) {
        JsonObject json = new JsonObject();
        json.add("db_ver", gson.toJsonTree("4.0"));
        // The sub-category is written only together with its category, e.g. income (0, 7) writes
        // neither key and (3, 0) writes only default_income_category_id 3.
        if (default_income_category_id>0) {
            json.add("default_income_category_id", gson.toJsonTree(default_income_category_id));
            if (default_income_sub_category_id > 0) {
                json.add("default_income_sub_category_id", gson.toJsonTree(default_income_sub_category_id));
            }
        }
        if (default_expense_category_id>0 ){
            json.add("default_expense_category_id", gson.toJsonTree(default_expense_category_id));
            if (default_expense_sub_category_id > 0) {
                json.add("default_expense_sub_category_id", gson.toJsonTree(default_expense_sub_category_id));
            }
        }
        json.add("categories", gson.toJsonTree(categories));
        return json.toString();
    }

    public static String currencyFormat(List<Currency> currencies) {
        JsonObject json = new JsonObject();
        json.add("db_ver", gson.toJsonTree("4.0"));
        json.add("default_currency_code", gson.toJsonTree(AccountSetting.getMainCurrency()));
        json.add("currencies",gson.toJsonTree(currencies));
        return json.toString();
    }
    /**
     * Removes accounts whose id is 0 or less from the caller's list through its iterator, so the
     * list must support removal and the caller sees it shortened. The remaining accounts are then
     * serialised.
     */
    public static String accountFormat(List<Account> accounts) {
        for (Iterator<Account> iterator = accounts.iterator(); iterator.hasNext();) {
            Account account = iterator.next();
            if (account.getId()<=0){
                iterator.remove();
            }
        }
        JsonObject json = new JsonObject();
        json.add("db_ver", gson.toJsonTree("4.0"));
        json.add("default_account_id", gson.toJsonTree(AccountSetting.getDefaultAccount()));
        json.add("accounts",gson.toJsonTree(accounts));
        return json.toString();
    }

}
