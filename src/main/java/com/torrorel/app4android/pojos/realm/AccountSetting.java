/*
 * Keeps app settings as key/value string rows in the default Realm and exposes static typed
 * getters and setters over them. Each read goes through getValue(String), which opens and closes
 * its own Realm instance, then parses the text or falls back to a default. Writes build an
 * unmanaged row and pass it to RealmUtils.addOrUpdate. A few getters query the Account or Category
 * tables when no setting is stored. The static constants name the keys.
 */
package com.torrorel.app4android.pojos.realm;

import android.text.TextUtils;
import android.util.Pair;

import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;

/**
 * One row per setting: the primary key makes key unique, and every value is stored as text,
 * whether it holds a number, a boolean or JSON.
 */
public class AccountSetting extends RealmObject {

    @PrimaryKey
    private String key;
    /**
     * Text form of the setting. Numbers and booleans are written with String.valueOf, and a date
     * range is written as JSON.
     */
    private String value;

    /**
     * Realm needs a public no-argument constructor to build managed instances of a model class.
     */
    public AccountSetting() {
    }

    public AccountSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * get account setting from the default Realm by key
     *
     * @param key the key to find the value of setting
     * @return the stored value of the key setting, or null if none is stored
     */
    public static String getValue(String key) {
        String settingValue = null;
        // This Realm instance is closed before returning; the returned value is a plain String, so
        // it stays usable after the query.
        Realm realm = Realm.getDefaultInstance();

        // findFirst returns null when no row has this key, so settingValue stays null.
        AccountSetting setting = realm.where(AccountSetting.class).equalTo("key", key).findFirst();
        if (setting != null) {
            settingValue = setting.getValue();
        }

        realm.close();
        return settingValue;
    }

    /**
     * A missing key makes getValue return null, and Integer.valueOf(null) throws
     * NumberFormatException, so the default covers both absent and non-numeric values. For
     * example, a stored "abc" or no row at all returns defaultValue, while "12" returns 12.
     */
    public static int getIntOrDefault(String key, int defaultValue) {
        try {
            return Integer.valueOf(getValue(key));
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Missing or empty text gives the default. Otherwise only "true", in any letter case, gives
     * true, so a stored "yes" or "1" reads as false.
     */
    public static boolean getBoolOrDefault(String key, boolean defaultValue) {
        String sValue = getValue(key);
        if (TextUtils.isEmpty(sValue)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(sValue);
        }
    }

    /**
     * Builds an unmanaged row and lets RealmUtils write it under the primary key.
     */
    public static void addOrUpdate(String key, String value) {
        RealmUtils.addOrUpdate(new AccountSetting(key, value));
    }

    /**
     * Deletes inside a single transaction. If the key is absent, the transaction still commits
     * with no change and no error.
     */
    public static void removeItem(String key) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AccountSetting item = realm.where(AccountSetting.class).equalTo("key", key).findFirst();
        if (item != null) {
            item.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Uses the stored id unless it is missing or -1. In either of those cases it falls back to the
     * first Account row, and returns null when no account exists.
     */
    public static Integer getDefaultAccount() {
        Integer accountId = null;
        String sAccountId = getValue(DEFAULT_ACCOUNT_ID);
        if (sAccountId != null) {
            accountId = Integer.parseInt(sAccountId);
        }
        if (accountId == null || accountId == -1) {
            try (Realm realm = Realm.getDefaultInstance()) {
                Account account = realm.where(Account.class).findFirst();
                if (account != null) {
                    // The id is read from a detached copy taken while the Realm is still open.
                    Account realmAccount = realm.copyFromRealm(account);
                    accountId = realmAccount.getId();
                }
            }
        }
        return accountId;
    }

    /**
     * Returns some account other than the default one when such an account exists, and otherwise
     * the default id itself (or null). With accounts 5 and 7 and a default of 5 it returns 7. With
     * only account 5 it returns 5.
     */
    public static Integer getDefaultAccount1() {
        Integer accountId = getDefaultAccount();
        if (accountId != null) {
            final Integer defaultAccountId = accountId;
            try (Realm realm = Realm.getDefaultInstance()) {
                Account account = realm.where(Account.class).notEqualTo("id", defaultAccountId).findFirst();
                if (account != null) {
                    return realm.copyFromRealm(account).getId();
                }
            }
        }
        return accountId;
    }

    /**
     * Resolves the default id, then looks up that account's name. Returns "" when there is no
     * default or no Account row has that id.
     */
    public static String getDefaultAccountName() {
        Integer accountId = getDefaultAccount();
        if (accountId != null) {
            try (Realm realm = Realm.getDefaultInstance()) {
                Account account = realm.where(Account.class).equalTo("id", accountId).findFirst();
                if (account != null) {
                    return realm.copyFromRealm(account).getName();
                }
            }
        }
        return "";
    }

    public static void setDefaultAccountId(int accountId) {
        addOrUpdate(DEFAULT_ACCOUNT_ID, String.valueOf(accountId));
    }

    /**
     * Returns (category, subcategory). A stored category is paired with the stored expense
     * subcategory, which may be null. Without a stored category, the first type-1 Category is used
     * with a null subcategory, and the subcategory key is not read. With no such Category the
     * result is (null, null).
     */
    public static Pair<Integer, Integer> getDefaultCategoryExpense() {
        Integer categoryId = null;
        Integer subCategoryId = null;
        String sCategoryId = getValue(DEFAULT_CATEGORY_EXPENSE);
        if (sCategoryId != null) {
            categoryId = Integer.parseInt(sCategoryId);
        }

        if (categoryId == null) {
            Realm realm = Realm.getDefaultInstance();
            // type 1: expense category
            Category category = realm.where(Category.class).equalTo("type", 1).findFirst();
            Category clone = null;
            if (category != null) {
                clone = realm.copyFromRealm(category);
            }
            // The Realm is closed only after copyFromRealm, so the detached clone can still be
            // read after the close.
            realm.close();

            if (clone != null) {
                categoryId = clone.getId();
            } else {
                return new Pair<>(null, null);
            }
        } else {
            final String sSubCategoryId = getValue(DEFAULT_SUB_CATEGORY_EXPENSE);
            if (sSubCategoryId != null) {
                subCategoryId = Integer.valueOf(sSubCategoryId);
            }
        }

        return new Pair<>(categoryId, subCategoryId);
    }

    public static void setDefaultCategoryExpense(int categoryId) {
        addOrUpdate(DEFAULT_CATEGORY_EXPENSE, String.valueOf(categoryId));
    }

    /**
     * A null subcategory deletes the row, so getDefaultCategoryExpense then reports a null
     * subcategory.
     */
    public static void setDefaultSubCategoryExpense(Integer subCategoryId) {
        if (subCategoryId != null) {
            addOrUpdate(DEFAULT_SUB_CATEGORY_EXPENSE, String.valueOf(subCategoryId));
        } else {
            removeItem(DEFAULT_SUB_CATEGORY_EXPENSE);
        }
    }

    /**
     * Same resolution as getDefaultCategoryExpense, but it uses the income keys and falls back to
     * the first type-2 Category.
     */
    public static Pair<Integer, Integer> getDefaultCategoryIncome() {
        Integer categoryId = null;
        Integer subCategoryId = null;
        final String sValue = getValue(DEFAULT_CATEGORY_INCOME);
        if (sValue != null) {
            categoryId = Integer.parseInt(sValue);
        }
        if (categoryId == null) {
            Realm realm = Realm.getDefaultInstance();
            // type 2: income category
            Category category = realm.where(Category.class).equalTo("type", 2).findFirst();
            Category clone = null;
            if (category != null) {
                clone = realm.copyFromRealm(category);
            }
            realm.close();

            if (clone != null) {
                categoryId = clone.getId();
            } else {
                return new Pair<>(null, null);
            }
        } else {
            final String sSubCategoryId = getValue(DEFAULT_SUB_CATEGORY_INCOME);
            if (sSubCategoryId != null) {
                subCategoryId = Integer.valueOf(sSubCategoryId);
            }
        }

        return new Pair<>(categoryId, subCategoryId);
    }

    public static void setDefaultCategoryIncome(int categoryId) {
        addOrUpdate(DEFAULT_CATEGORY_INCOME, String.valueOf(categoryId));
    }

    /**
     * Null removes the stored income subcategory instead of storing text.
     */
    public static void setDefaultSubCategoryIncome(Integer subCategoryId) {
        if (subCategoryId != null) {
            addOrUpdate(DEFAULT_SUB_CATEGORY_INCOME, String.valueOf(subCategoryId));
        } else {
            removeItem(DEFAULT_SUB_CATEGORY_INCOME);
        }
    }

    public static String getMainCurrency() {
        return getValue(MAIN_CURRENCY);
    }

    public static void setMainCurrency(String currency) {
        addOrUpdate(MAIN_CURRENCY, currency);
    }

    public static boolean getInitialDone() {
        return getBoolOrDefault(INITIAL_DONE, false);
    }

    public static void setInitialDone(boolean done) {
        addOrUpdate(INITIAL_DONE, String.valueOf(done));
    }

    /**
     * Both a missing and an empty value come back as "".
     */
    public static String getDefaultTagName() {
        String value = getValue(DEFAULT_TAGS_NAME);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static void setDefaultTagName(String name) {
        addOrUpdate(DEFAULT_TAGS_NAME, name);
    }

    public static String getReminderStatus() {
        return getValue(REMINDER_STATUS);
    }

    public static void setReminderStatus(String status) {
        addOrUpdate(REMINDER_STATUS, status);
    }

    public static String getReminderTime() {
        return getValue(REMINDER_TIME);
    }

    public static void setReminderTime(String time) {
        addOrUpdate(REMINDER_TIME, time);
    }

    /**
     * The count is read from the MILEAGE_RATE key and is 0 when nothing is stored.
     */
    public static int getMileageCount() {
        String sValue = getValue(MILEAGE_RATE);
        return sValue != null ? Integer.parseInt(sValue) : 0;
    }

    public static void setMileageCount(int count) {
        addOrUpdate(MILEAGE_RATE, String.valueOf(count));
    }

    public static String getMileageUnit() {
        String value = getValue(MILEAGE_UNIT);
        return value == null ? StringUtils.SETTING_MILEAGE_UNIT_KM : value;
    }

    public static void setMileageUnit(String unit) {
        addOrUpdate(MILEAGE_UNIT, unit);
    }

    /**
     * Concatenates three separate lookups, each opening its own Realm. A count of 3 and currency
     * USD give "3USD/" followed by the unit, which is km when none is stored.
     */
    public static String getMileageRate() {
        return getMileageCount() + getMainCurrency() + "/" + getMileageUnit();
    }

    /**
     * number of decimal digits
     *
     * @return the stored number of decimal digits, or 2 if none is stored
     */
    public static int getDecimalDigit() {
        String sValue = getValue(DECIMAL_DIGIT);
        return sValue != null ? Integer.parseInt(sValue) : 2;
    }

    /**
     * Stored as text and read back by getDecimalDigit with Integer.parseInt.
     */
    public static void setDecimalDigit(int decimalDigit) {
        addOrUpdate(DECIMAL_DIGIT, String.valueOf(decimalDigit));
    }

    /**
     * False unless "true" is stored.
     */
    public static boolean getForBusinessStatus() {
        return getBoolOrDefault(FOR_BUSINESS_STATUS, false);
    }

    public static void setForBusinessStatus(boolean status) {
        addOrUpdate(FOR_BUSINESS_STATUS, String.valueOf(status));
    }

    /**
     * Falls back to the medium resolution constant when nothing is stored.
     */
    public static String getImageResolution() {
        String value = getValue(IMAGE_RESOLUTION);
        return value == null ? StringUtils.IMG_RESOLUTION_MEDIUM : value;
    }

    public static void setImageResolution(String resolution) {
        addOrUpdate(IMAGE_RESOLUTION, resolution);
    }

    public static boolean getExportReceiptWithImage() {
        return getBoolOrDefault(EXPORT_RECEIPT_WITH_IMAGE, false);
    }

    public static void setExportReceiptWithImage(boolean status) {
        addOrUpdate(EXPORT_RECEIPT_WITH_IMAGE, String.valueOf(status));
    }

    public static boolean getUseCellular() {
        return getBoolOrDefault(USE_CELLULAR, false);
    }

    /**
     * The stored string, which may be null, is passed straight to DateUtil.convertStringToDate.
     */
    public static Date getSubscriptionExpiringDate() {
        String value = getValue(SUBSCRIPTION_EXPIRING_DATE);
        return DateUtil.convertStringToDate(value);
    }

    /**
     * Written with Double.toString and read back with Double.parseDouble, so 12.5 round-trips as
     * "12.5". Returns 0.0 when nothing is stored.
     */
    public static double getBudget() {
        String sValue = getValue(BUDGET);
        return sValue != null ? Double.parseDouble(sValue) : 0.0;
    }

    public static void setBudget(double budgetAmount) {
        addOrUpdate(BUDGET, Double.toString(budgetAmount));
    }

    /**
     * Returns "" rather than null when no passcode is stored.
     */
    public static String getPasscode() {
        final String sValue = getValue(PASSCODE);
        return sValue == null ? "" : sValue;
    }

    public static void setPasscode(String passcode) {
        addOrUpdate(PASSCODE, passcode);
    }

    public static String getMerchant() {
        final String sValue = getValue(MERCHANT);
        return sValue == null ? "" : sValue;
    }

    public static void setMerchant(String merchant) {
        addOrUpdate(MERCHANT, merchant);
    }

    public static int getScanBalanceCount() {
        return getIntOrDefault(SCAN_BALANCE_COUNT, 0);
    }

    /**
     * Negative counts are ignored and the previous stored value is kept.
     */
    public static void setScanBalanceCount(int count) {
        if (count >= 0) {
            addOrUpdate(SCAN_BALANCE_COUNT, String.valueOf(count));
        }
    }

    /**
     * With nothing stored, it returns a range built from the device's current year and month;
     * Calendar.MONTH is zero-based, so January is 0. Otherwise it parses the JSON written by
     * setReceiptDateRange with the shared Gson instance.
     */
    public static DateRange getReceiptDateRange() {
        final String sValue = getValue(RECEIPT_DATE_RANGE);
        if (sValue == null) {
            Calendar calendar = Calendar.getInstance();
            final int currentYear = calendar.get(Calendar.YEAR);
            final int currentMonth = calendar.get(Calendar.MONTH);
            return new DateRange(currentYear, currentMonth);
        } else {
            return GsonFactory.gson.fromJson(sValue, DateRange.class);
        }
    }

    /**
     * Serialized with the same Gson instance that getReceiptDateRange uses to parse, so the two
     * stay symmetric.
     */
    public static void setReceiptDateRange(DateRange dateRange) {
        addOrUpdate(RECEIPT_DATE_RANGE, GsonFactory.gson.toJson(dateRange));
    }

    public static String getReferralCode() {
        final String sValue = getValue(REFERRAL_CODE);
        return sValue == null ? "" : sValue;
    }

    /**
     * The payment type defaults to 1 when it is missing or unparsable. Type 1 follows the stored
     * auto-renew flag, and type 3 counts as enabled while no cancel date is stored. Any other type
     * gives false. For example, type 3 with no SUBS_CANCEL_DATE row returns true.
     */
    public static boolean isAutoRenewEnabled() {
        final int paymentTypeId = getIntOrDefault(PAYMENT_TYPE, 1);
        return (paymentTypeId == 1 && getBoolOrDefault(IOS_AUTO_RENEW_STATUS, false))
                || (paymentTypeId == 3 && getValue(SUBS_CANCEL_DATE) == null);
    }

    /**
     * Uses the month-day-year pattern from DateUtil when no format is stored.
     */
    public static String getDateFormat() {
        String value = getValue(DATE_FORMAT);
        return value == null ? DateUtil.MM_dd_yyyy : value;
    }

    public static void setDateFormat(String dateFormat) {
        addOrUpdate(DATE_FORMAT, dateFormat);
    }

    /**
     * Instance accessor for this row's value. The static getValue(String) overload uses it after
     * finding the row.
     */
    public String getValue() {
        return value;
    }

    public static void setCountryCode(String countryCode) {
        addOrUpdate(COUNTRY_CODE, countryCode);
    }

    public static String getDateRegistered() {
        return getValue(DATE_REGISTERED);
    }

    @Ignore
    public static final String FREE_RECEIPT_COUNT_MONTHLY = "FREE_RECEIPT_COUNT_MONTHLY";
    @Ignore
    public static final String FREE_SCAN_COUNT_MONTHLY = "FREE_SCAN_COUNT_MONTHLY";
    @Ignore
    public static final String PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY = "PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY";
    @Ignore
    public static final String PRO_ENTERPRISE_SCAN_COUNT_MONTHLY = "PRO_ENTERPRISE_SCAN_COUNT_MONTHLY";
    @Ignore
    public static final String PRIME_BASIC_SCAN_COUNT_MONTHLY = "PRIME_BASIC_SCAN_COUNT_MONTHLY";
    @Ignore
    public static final String PRIME_BUSINESS_SCAN_COUNT_MONTHLY = "PRIME_BUSINESS_SCAN_COUNT_MONTHLY";
    @Ignore
    public static final String MAIN_CURRENCY = "MAIN_CURRENCY";
    @Ignore
    public static final String DECIMAL_DIGIT = "DECIMAL_DIGIT";
    @Ignore
    public static final String REMINDER_STATUS = "REMINDER_STATUS";
    @Ignore
    public static final String REMINDER_TIME = "REMINDER_TIME";
    @Ignore
    public static final String DEFAULT_TAGS_NAME = "DEFAULT_TAGS_NAME";
    @Ignore
    public static final String IOS_AUTO_RENEW_STATUS = "IOS_AUTO_RENEW_STATUS";
    @Ignore
    public static final String DATE_FORMAT = "DATE_FORMAT";
    @Ignore
    public static final String INITIAL_DONE = "INITIAL_DONE";
    @Ignore
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    @Ignore
    public static final String IS_NEW_USER = "IS_NEW_USER";
    /**
     * Holds the mileage count read by getMileageCount, not the composed string from
     * getMileageRate.
     */
    @Ignore
    public static final String MILEAGE_RATE = "MILEAGE_RATE";
    @Ignore
    public static final String MILEAGE_UNIT = "MILEAGE_UNIT";
    @Ignore
    public static final String FIRST_NAME = "FIRST_NAME";
    @Ignore
    public static final String LAST_NAME = "LAST_NAME";
    @Ignore
    public static final String USER_NAME = "USER_NAME";
    @Ignore
    public static final String DATE_REGISTERED = "DATE_REGISTERED";
    @Ignore
    public static final String ACCOUNT_PACKAGE = "ACCOUNT_PACKAGE";
    @Ignore
    public static final String SUBSCRIPTION_ACTIVE = "SUBSCRIPTION_ACTIVE";
    @Ignore
    public static final String SUBSCRIPTION_EXPIRING_DATE = "SUBSCRIPTION_EXPIRING_DATE";
    @Ignore
    public static final String PACKAGE_NAME_SUBSCRIBED = "PACKAGE_NAME_SUBSCRIBED";
    @Ignore
    public static final String PACKAGE_SUBSCRIBED = "PACKAGE_SUBSCRIBED";
    @Ignore
    public static final String PAYMENT_TYPE = "PAYMENT_TYPE";
    @Ignore
    public static final String REFERRAL_CODE = "REFERRAL_CODE";
    @Ignore
    public static final String STATUS = "STATUS";
    @Ignore
    public static final String SUBS_CANCEL_DATE = "SUBS_CANCEL_DATE";
    @Ignore
    public static final String BUDGET = "BUDGET";
    @Ignore
    public static final String MERCHANT = "MERCHANT";
    @Ignore
    public static final String RECEIPT_TYPE = "RECEIPT_TYPE";
    /**
     * Holds the default account id as text; getDefaultAccount treats -1 or absence as unset.
     */
    @Ignore
    public static final String DEFAULT_ACCOUNT_ID = "DEFAULT_ACCOUNT_ID";
    @Ignore
    public static final String DEFAULT_CATEGORY_EXPENSE = "DEFAULT_CATEGORY_EXPENSE";
    /**
     * Removed rather than written when setDefaultSubCategoryExpense receives null.
     */
    @Ignore
    public static final String DEFAULT_SUB_CATEGORY_EXPENSE = "DEFAULT_SUB_CATEGORY_EXPENSE";
    @Ignore
    public static final String DEFAULT_CATEGORY_INCOME = "DEFAULT_CATEGORY_INCOME";
    @Ignore
    public static final String DEFAULT_SUB_CATEGORY_INCOME = "DEFAULT_SUB_CATEGORY_INCOME";
    @Ignore
    public static final String IMAGE_RESOLUTION = "IMAGE_RESOLUTION";
    @Ignore
    public static final String USE_CELLULAR = "USE_CELLULAR";
    @Ignore
    public static final String PASSCODE = "PASSCODE";
    /**
     * Only a non-negative count is ever written here by setScanBalanceCount.
     */
    @Ignore
    public static final String SCAN_BALANCE_COUNT = "SCAN_BALANCE_COUNT";
    @Ignore
    public static final String TORROREL_ID = "TORROREL_ID";
    @Ignore
    public static final String FOR_BUSINESS_STATUS = "FOR_BUSINESS_STATUS";
    /**
     * Holds a DateRange serialized as JSON.
     */
    @Ignore
    public static final String RECEIPT_DATE_RANGE = "RECEIPT_DATE_RANGE";
    @Ignore
    public static final String EXPORT_RECEIPT_WITH_IMAGE = "EXPORT_RECEIPT_WITH_IMAGE";
    @Ignore
    public static final String ON_BOARDING_FINISHED = "ON_BOARDING_FINISHED";

}
