/*
 * Holds one receipt as a Realm row and converts it to and from the JSON "description" text used
 * for sync, plus a legacy "key=value;" text form that parseFromDescription also reads. Names for
 * accounts and categories are copied from local Account and Category rows when ids are set through
 * setAccount_id, setAccount1_id or setCategory, so the stored text follows the ids. View helpers
 * derive a swipe case, an icon, a delete type and messages from the type code, the verified flag,
 * the bill flag and ref_receipt_id. removeLocal ties the row to SyncMachine by marking it deleted,
 * saving it and queuing removal items for it and its attachments. Every field read and write goes
 * through the realmGet$/realmSet$ accessors at the end.
 */
package com.torrorel.app4android.pojos.realm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.Amount;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.ReceiptDeleteType;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.adapter.ReceiptAdapter;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_torrorel_app4android_pojos_realm_ReceiptRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements the Realm proxy interface itself, so each public getter and setter below calls a
 * realmGet$/realmSet$ method instead of touching the field, and a subclass that overrides those
 * methods sees every access.
 */
public class Receipt extends RealmObject implements FileIdObject,
        com_torrorel_app4android_pojos_realm_ReceiptRealmProxyInterface {

    /**
     * Primary key; getDeleteType looks for receipts whose ref_receipt_id equals it, and
     * removeLocal uses it to find this receipt's attachments.
     */
    @PrimaryKey
    private String id;
    /**
     * Type code; the shown branches handle 1 to 4, and parseFromDescription returns null for any
     * code above 4.
     */
    private int type;
    private String db_ver;
    /**
     * Key passed to RealmUtils.getCurrencyById; an empty value makes getCurrencyObject return
     * null.
     */
    private String currency;
    /**
     * Not stored by Realm; getCurrencyObject overwrites it on every call, so it only holds the
     * result of the last lookup.
     */
    @Ignore
    private Currency currencyObject;
    /**
     * Holds a Status statusName, for example the name of Status.Deleted after removeLocal.
     */
    private String status;
    private boolean verified;
    private boolean scanned;
    private Date receipt_date;
    private Date created_date;
    private Date last_modified_date;
    private String tags;
    private String merchant;
    private double merchant_latitude;
    private double merchant_longitude;
    private boolean for_business;
    /**
     * downloaded, uploaded and uploading together encode one DownloadStatus; getDownloadStatus and
     * setDownloadStatus read and write all three at once.
     */
    private boolean downloaded;
    private boolean uploaded;
    private boolean uploading;
    private String notes;
    /**
     * The constructor sets this to 2 on every new instance.
     */
    private int source;
    private double amount;
    /**
     * Text copy of amount; setAmount and setAmountObject refresh it, realmSet$amount does not.
     */
    private String amountStringValue;
    private double sub_total;
    private double amount1;
    private double amount2;
    /**
     * Integer so that null can mean no id; setCategory and getCategoryIdCombo both accept null
     * here.
     */
    private Integer category_id;
    private Integer sub_category_id;
    private Integer account_id;
    private Integer account1_id;
    private boolean bill;
    private String bill_number;
    private String bill_due_date;
    private boolean bill_paid;
    private boolean returns;
    private int return_days;
    /**
     * Id of another receipt; a non-null value sends getSwipeCase and getDeleteType down separate
     * branches.
     */
    private String ref_receipt_id;
    private String repeat_id;
    /**
     * Starts at 0.0; getDescription always drops this key, and getGsonString drops it for income
     * and transfer types.
     */
    private double business_usage_percentage = 0.0;
    private String parent_file_id;
    private String file_id;
    /**
     * Display text "main->sub" or just "main", built from names by setCategory and the
     * setCategoryString methods.
     */
    private String category;
    /**
     * account and account1 hold names that mirror account_id and account1_id when those are set
     * through their id setters.
     */
    private String account;
    private String account1;
    private boolean with_attachment;

    private String ocr_text;

    /**
     * Multiplies the stored amount by the rate from this receipt's currency row to the given
     * currency; when no currency code is set, the source passed to getRate is null. Example:
     * amount 20 with a rate of 1.5 gives 30.
     */
    public double getAmountInCurrency(Currency currency) {
        return realmGet$amount() * RealmUtils.getRate(getCurrencyObject(), currency);
    }

    /**
     * The proxy check lets a Realm proxy set up its object context before the realmSet$ call
     * below; a plain instance skips it.
     */
    public Receipt() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$source(2);
    }

    /**
     * Serializes the whole object with the shared Gson and then deletes these keys: OCR text,
     * account and category names, file id, business usage, merchant coordinates, the three sync
     * flags and the amount text. Because db_ver is set to "4.0" first, the object itself keeps
     * that value after the call, not just the output.
     */
    public String getDescription() {
        this.setDb_ver("4.0");
        JsonElement jsonElement = GsonFactory.gson.toJsonTree(this);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.remove("ocr_text");
        jsonObject.remove("account");
        jsonObject.remove("account1");
        jsonObject.remove("category");
        jsonObject.remove("file_id");
        jsonObject.remove("business_usage_percentage");
        jsonObject.remove("merchant_latitude");
        jsonObject.remove("merchant_longitude");
        jsonObject.remove("downloaded");
        jsonObject.remove("uploaded");
        jsonObject.remove("uploading");
        jsonObject.remove("amountStringValue");
        return jsonObject.toString();
    }

    /**
     * Packs the three amounts, the business flag and the type into an Amount; sub_total is not
     * passed in.
     */
    public Amount getAmountObject() {
        return new Amount(realmGet$amount(), realmGet$amount1(), realmGet$amount2(), realmGet$for_business(), realmGet$type());
    }

    /**
     * Copies amounts, business flag and sub_total from the Amount and refreshes amountStringValue
     * from the new amount; the type stays as stored.
     */
    public void setAmountObject(Amount amount) {
        realmSet$amount(amount.getAmount());
        realmSet$amountStringValue(String.valueOf(realmGet$amount()));
        realmSet$amount1(amount.getAmount1());
        realmSet$amount2(amount.getAmount2());
        realmSet$for_business(amount.isBusiness());
        realmSet$sub_total(amount.getSubTotal());
    }

    /**
     * DownloadStatus.getValue maps the three sync flags to one status; setDownloadStatus does the
     * reverse.
     */
    public DownloadStatus getDownloadStatus() {
        return DownloadStatus.getValue(realmGet$downloaded(), realmGet$uploaded(), realmGet$uploading());
    }

    public void setDownloadStatus(DownloadStatus status) {
        realmSet$downloaded(status.isDownloaded());
        realmSet$uploaded(status.isUploaded());
        realmSet$uploading(status.isUploading());
    }

    /**
     * Returns null when the merchant text fails UIUtil.isValidText; otherwise it builds a new
     * Merchant from the coordinates, account name, tags, merchant name and account id, so changes
     * made to that object are not written back here.
     */
    public Merchant getMerchantObject() {
        if (!UIUtil.isValidText(realmGet$merchant()))
            return null;
        return new Merchant(realmGet$merchant_latitude(), realmGet$merchant_longitude(), realmGet$account(), realmGet$tags(), realmGet$merchant(), realmGet$account_id());
    }

    /**
     * Always returns a Bill, even when the bill flag is false, so callers check isBill for that.
     */
    public Bill getBillObject() {
        return new Bill(realmGet$bill_number(), realmGet$bill_due_date(), realmGet$bill_paid());
    }

    /**
     * A null bill clears the flag and all three bill fields; a non-null one sets the flag to true
     * and copies its fields.
     */
    public void setBillObject(Bill bill) {
        if (bill == null) {
            realmSet$bill(false);
            realmSet$bill_paid(false);
            realmSet$bill_due_date(null);
            realmSet$bill_number(null);
        } else {
            realmSet$bill(true);
            realmSet$bill_paid(bill.isPaid());
            realmSet$bill_due_date(bill.getDue_date());
            realmSet$bill_number(bill.getBill_number());
        }
    }

    /**
     * Linear search over ReceiptType values by code; a code with no match comes back as INCOME.
     */
    public ReceiptType getReceiptType() {
        for (ReceiptType receiptType : ReceiptType.values()) {
            if (receiptType.getType() == getType()) {
                return receiptType;
            }
        }
        return ReceiptType.INCOME;
    }

    /**
     * The order of the checks decides the case: type 3 or 4 wins first, then a set ref_receipt_id,
     * then verified, then bill, then the income or expense type. Example: a verified type 3 row
     * with a ref id gives Case10, not Case11; an unverified, unpaid bill with no ref id gives
     * Case0. A type that is neither INCOME nor EXPENSE gives Case12 in both the verified and the
     * unverified branch.
     */
    public ReceiptAdapter.SwipeCase getSwipeCase() {
        if (realmGet$type() == 3 || realmGet$type() == 4) {
            if (realmGet$verified()) {
                return ReceiptAdapter.SwipeCase.Case10;
            } else {
                return ReceiptAdapter.SwipeCase.Case4;
            }
        } else if (realmGet$ref_receipt_id() != null) {
            if (realmGet$verified()) {
                return ReceiptAdapter.SwipeCase.Case11;
            } else {
                return ReceiptAdapter.SwipeCase.Case5;
            }
        } else if (realmGet$verified()) {
            if (realmGet$bill()) {
                if (isBill_paid()) {
                    return ReceiptAdapter.SwipeCase.Case7;
                } else {
                    return ReceiptAdapter.SwipeCase.Case6;
                }
            } else {
                if (getType() == ReceiptType.INCOME.getType()) {
                    return ReceiptAdapter.SwipeCase.Case8;
                } else if (getType() == ReceiptType.EXPENSE.getType()) {
                    return ReceiptAdapter.SwipeCase.Case9;
                } else {
                    return ReceiptAdapter.SwipeCase.Case12;
                }
            }
        } else {
            if (realmGet$bill()) {
                if (isBill_paid()) {
                    return ReceiptAdapter.SwipeCase.Case1;
                } else {
                    return ReceiptAdapter.SwipeCase.Case0;
                }
            } else {
                if (getType() == ReceiptType.INCOME.getType()) {
                    return ReceiptAdapter.SwipeCase.Case2;
                } else if (getType() == ReceiptType.EXPENSE.getType()) {
                    return ReceiptAdapter.SwipeCase.Case3;
                } else {
                    return ReceiptAdapter.SwipeCase.Case12;
                }
            }
        }
    }

    /**
     * Types 1 to 4 each get their own list drawable; any other code falls back to the white
     * expense drawable.
     */
    public int getTypeIcon() {
        switch (realmGet$type()) {
            case 1:
                return R.drawable.ic_receipts_list_expense;
            case 2:
                return R.drawable.ic_receipts_list_income;
            case 3:
                return R.drawable.ic_receipts_list_transfer;
            case 4:
                return R.drawable.ic_receipts_list_refund;
        }
        return R.drawable.ic_receipts_list_expense_white;
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getDb_ver() {
        return realmGet$db_ver();
    }

    public void setDb_ver(String db_ver) {
        realmSet$db_ver(db_ver);
    }

    public String getCurrency() {
        return realmGet$currency();
    }

    public void setCurrency(String currency) {
        realmSet$currency(currency);
    }

    /**
     * Empty or invalid currency text, or a code with no Currency row, yields an empty string; the
     * lookup in getCurrencyObject runs twice here.
     */
    public String getCurrencySymbol() {
        if (UIUtil.isValidText(realmGet$currency())) {
            return getCurrencyObject() == null ? "" : getCurrencyObject().getSymbol();
        }
        return "";
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public boolean isVerified() {
        return realmGet$verified();
    }

    public void setVerified(boolean verified) {
        realmSet$verified(verified);
    }

    public boolean isScanned() {
        return realmGet$scanned();
    }

    public void setScanned(boolean scanned) {
        realmSet$scanned(scanned);
    }

    public Date getReceipt_date() {
        return realmGet$receipt_date();
    }

    public void setReceipt_date(Date receipt_date) {
        realmSet$receipt_date(receipt_date);
    }

    public Date getCreated_date() {
        return realmGet$created_date();
    }

    public void setCreated_date(Date created_date) {
        realmSet$created_date(created_date);
    }

    public Date getLast_modified_date() {
        return realmGet$last_modified_date();
    }

    public void setLast_modified_date(Date last_modified_date) {
        realmSet$last_modified_date(last_modified_date);
    }

    public boolean isFor_business() {
        return realmGet$for_business();
    }

    public void setFor_business(boolean for_business) {
        realmSet$for_business(for_business);
    }

    public boolean isWith_attachment() {
        return realmGet$with_attachment();
    }

    public void setWith_attachment(boolean with_attachment) {
        realmSet$with_attachment(with_attachment);
    }

    public String getNotes() {
        return realmGet$notes();
    }

    public void setNotes(String notes) {
        realmSet$notes(notes);
    }

    public String getTags() {
        return realmGet$tags();
    }

    public void setTags(String tags) {
        realmSet$tags(tags);
    }

    public String getMerchant() {
        return realmGet$merchant();
    }

    public void setMerchant(String merchant) {
        realmSet$merchant(merchant);
    }

    public double getMerchant_latitude() {
        return realmGet$merchant_latitude();
    }

    public void setMerchant_latitude(double merchant_latitude) {
        realmSet$merchant_latitude(merchant_latitude);
    }

    public double getMerchant_longitude() {
        return realmGet$merchant_longitude();
    }

    public void setMerchant_longitude(double merchant_longitude) {
        realmSet$merchant_longitude(merchant_longitude);
    }

    public double getAmount() {
        return realmGet$amount();
    }

    /**
     * Keeps amountStringValue in step; String.valueOf gives "12.5" for 12.5 and "10.0" for 10.
     */
    public void setAmount(double amount) {
        realmSet$amount(amount);
        realmSet$amountStringValue(String.valueOf(amount));
    }

    public double getSub_total() {
        return realmGet$sub_total();
    }

    public void setSub_total(double sub_total) {
        realmSet$sub_total(sub_total);
    }

    public double getAmount1() {
        return realmGet$amount1();
    }

    public void setAmount1(double amount1) {
        realmSet$amount1(amount1);
    }

    public double getAmount2() {
        return realmGet$amount2();
    }

    public void setAmount2(double amount2) {
        realmSet$amount2(amount2);
    }

    public Integer getCategory_id() {
        return realmGet$category_id();
    }

    /**
     * Writes the id alone; the category text is rebuilt only through setCategory.
     */
    public void setCategory_id(Integer category_id) {
        realmSet$category_id(category_id);
    }

    public Integer getSub_category_id() {
        return realmGet$sub_category_id();
    }

    public void setSub_category_id(Integer sub_category_id) {
        realmSet$sub_category_id(sub_category_id);
    }

    public Integer getAccount_id() {
        return realmGet$account_id();
    }

    /**
     * A null id is ignored and the old id and name are kept. A non-null id is always stored, and
     * its name is taken from the matching Account when one exists.
     */
    public void setAccount_id(Integer account_id) {
        if (account_id != null) {
            realmSet$account_id(account_id);
            Account account = RealmUtils.getAccountById(account_id);
            if (account != null)
                realmSet$account(account.getName());
        }
    }

    public Integer getAccount1_id() {
        return realmGet$account1_id();
    }

    /**
     * Same rule as setAccount_id, for the second account: null keeps the old id and name, a
     * non-null id is stored, and account1 is renamed only when a matching Account exists.
     */
    public void setAccount1_id(Integer account1_id) {
        if (account1_id != null) {
            realmSet$account1_id(account1_id);
            Account account = RealmUtils.getAccountById(account1_id);
            if (account != null)
                realmSet$account1(account.getName());
        }
    }

    public boolean isBill() {
        return realmGet$bill();
    }

    public void setBill(boolean bill) {
        realmSet$bill(bill);
    }

    public String getBill_number() {
        return realmGet$bill_number();
    }

    public void setBill_number(String bill_number) {
        realmSet$bill_number(bill_number);
    }

    public String getBill_due_date() {
        return realmGet$bill_due_date();
    }

    public void setBill_due_date(String bill_due_date) {
        realmSet$bill_due_date(bill_due_date);
    }

    public boolean isBill_paid() {
        return realmGet$bill_paid();
    }

    public void setBill_paid(boolean bill_paid) {
        realmSet$bill_paid(bill_paid);
    }

    public boolean isReturns() {
        return realmGet$returns();
    }

    public void setReturns(boolean returns) {
        realmSet$returns(returns);
    }

    public int getReturn_days() {
        return realmGet$return_days();
    }

    public void setReturn_days(int return_days) {
        realmSet$return_days(return_days);
    }

    public String getRef_receipt_id() {
        return realmGet$ref_receipt_id();
    }

    public void setRef_receipt_id(String ref_receipt_id) {
        realmSet$ref_receipt_id(ref_receipt_id);
    }

    public String getRepeat_id() {
        return realmGet$repeat_id();
    }

    public void setRepeat_id(String repeat_id) {
        realmSet$repeat_id(repeat_id);
    }

    /**
     * FileIdObject accessors over file_id; getDescription and getGsonString both strip this key
     * from their JSON.
     */
    @Override
    public String getFileId() {
        return realmGet$file_id();
    }

    @Override
    public void setFileId(String file_id) {
        realmSet$file_id(file_id);
    }

    public double getBusiness_usage_percentage() {
        return realmGet$business_usage_percentage();
    }

    public void setBusiness_usage_percentage(double business_usage_percentage) {
        realmSet$business_usage_percentage(business_usage_percentage);
    }

    public String getParent_file_id() {
        return realmGet$parent_file_id();
    }

    public void setParent_file_id(String parent_file_id) {
        realmSet$parent_file_id(parent_file_id);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getAccount() {
        return realmGet$account();
    }

    /**
     * Writes the name only and leaves account_id as is, so the two can stop matching.
     */
    public void setAccount(String account) {
        realmSet$account(account);
    }

    public String getAccount1() {
        return realmGet$account1();
    }

    public void setAccount1(String account1) {
        realmSet$account1(account1);
    }

    /**
     * The ids are written first, even when null. A null main id clears category_id and returns
     * before the text is touched, so the text keeps its old value. When the main row is missing
     * the text is also left alone, and a missing subcategory just drops the "->sub" part. Example:
     * main "Food" with sub "Lunch" gives "Food->Lunch". A null Pair throws on the first line.
     */
    public void setCategory(Pair<Integer, Integer> category) {
        realmSet$category_id(category.first);
        realmSet$sub_category_id(category.second);

        StringBuffer buffer = new StringBuffer();

        if (category.first == null)
            return;
        Category mainCategory = RealmUtils.getCategoryById(category.first);
        if (mainCategory != null) {
            buffer.append(mainCategory.getName());
            if (category.second != null) {
                SubCategory subCategory = mainCategory.getSubCategory(category.second);
                if (subCategory != null) {
                    buffer.append("->");
                    buffer.append(subCategory.getName());
                }
            }
            realmSet$category(buffer.toString());
        }
        // Logged whenever a main id was given, whether or not the text changed.
        Timber.d("setCategory: " + realmGet$category());
    }

    /**
     * Builds the text only: category_id and sub_category_id are not touched, and a null category
     * leaves everything as stored.
     */
    public void setCategoryString(Category category, SubCategory subCategory) {
        StringBuffer buffer = new StringBuffer();
        if (category != null) {
            buffer.append(category.getName());
            // With no new subcategory but a stored sub id, the old sub name is taken from the text
            // after "->", when the current category string contains "->".
            if (subCategory == null && realmGet$sub_category_id() != null
                    && realmGet$category() != null && realmGet$category().contains("->")) {
                buffer.append("->");
                // Example: stored "Food->Lunch" with the new category "Meals" and no new
                // subcategory gives "Meals->Lunch".
                buffer.append(realmGet$category().split("->")[1]);
            } else if (subCategory != null) {
                buffer.append("->");
                buffer.append(subCategory.getName());
            }
            realmSet$category(buffer.toString());
        }
    }

    /**
     * Text-only variant: a null main name leaves the text unchanged, a null sub gives just the
     * main name, and the ids stay as they are.
     */
    public void setCategoryStringByString(String mainCategory, String subCategory) {
        StringBuffer buffer = new StringBuffer();
        if (mainCategory != null) {
            buffer.append(mainCategory);
            if (subCategory != null) {
                buffer.append("->");
                buffer.append(subCategory);
            }
            realmSet$category(buffer.toString());
        }
    }

    /**
     * Joins the ids as "3->7" for 3 and 7, or as "3" when there is no sub id; StringBuffer appends
     * a null category_id as the text "null".
     */
    public String getCategoryIdCombo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(realmGet$category_id());
        if (realmGet$sub_category_id() != null) {
            buffer.append("->");
            buffer.append(realmGet$sub_category_id());
        }
        return buffer.toString();
    }

    /**
     * Serializes like getDescription but keeps the OCR text, names and amount text, does not reset
     * db_ver, and always drops file_id and the three sync flags. Keys are then removed by type:
     * EXPENSE drops only the second account; INCOME also drops bill, return and business-usage
     * keys; TRANSFER drops merchant, split amounts, category, bill, return and link keys.
     */
    public String getGsonString() {
        JsonElement jsonElement = GsonFactory.gson.toJsonTree(this);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.remove("file_id");
        jsonObject.remove("downloaded");
        jsonObject.remove("uploading");
        jsonObject.remove("uploaded");

        if (realmGet$type() == ReceiptType.EXPENSE.getType()) {
            jsonObject.remove("account1");
            jsonObject.remove("account1_id");
        } else if (realmGet$type() == ReceiptType.INCOME.getType()) {
            jsonObject.remove("account1");
            jsonObject.remove("account1_id");
            jsonObject.remove("bill");
            jsonObject.remove("bill_number");
            jsonObject.remove("bill_due_date");
            jsonObject.remove("bill_paid");
            jsonObject.remove("returns");
            jsonObject.remove("return_days");
            jsonObject.remove("business_usage_percentage");
        } else if (realmGet$type() == 4) {
            jsonObject.remove("account1");
            jsonObject.remove("account1_id");
            jsonObject.remove("bill");
            jsonObject.remove("bill_number");
            jsonObject.remove("bill_due_date");
            jsonObject.remove("bill_paid");
            jsonObject.remove("returns");
            jsonObject.remove("return_days");
            jsonObject.remove("repeat_id");
            jsonObject.remove("from_email");
        } else if (realmGet$type() == ReceiptType.TRANSFER.getType()) {
            jsonObject.remove("scanned");
            jsonObject.remove("for_business");
            jsonObject.remove("merchant");
            jsonObject.remove("merchant_latitude");
            jsonObject.remove("merchant_longitude");
            jsonObject.remove("sub_total");
            jsonObject.remove("amount1");
            jsonObject.remove("amount2");
            jsonObject.remove("category");
            jsonObject.remove("category_id");
            jsonObject.remove("sub_category_id");
            jsonObject.remove("bill");
            jsonObject.remove("bill_number");
            jsonObject.remove("bill_due_date");
            jsonObject.remove("bill_paid");
            jsonObject.remove("returns");
            jsonObject.remove("return_days");
            jsonObject.remove("ref_receipt_id");
            jsonObject.remove("repeat_id");
            jsonObject.remove("business_usage_percentage");
            jsonObject.remove("from_email");
        }
        return jsonObject.toString();
    }

    /**
     * Picks the message from getDeleteType, which queries Realm, so each call reads the database.
     * Expense and income messages get the merchant and amount text, and the transfer message gets
     * account and account1 joined as "Cash->Bank". The refund and split messages take no
     * arguments.
     */
    public String getDeleteRestoreMsg(Context context) {
        switch (this.getDeleteType()) {
            case DELETE_REGULAR_EXPENSE_RECEIPT:
                return context.getString(R.string.delete_regular_expense_receipt, realmGet$merchant(), String.valueOf(realmGet$amount()));
            case DELETE_REGULAR_INCOME_RECEIPT:
                return context.getString(R.string.delete_regular_income_receipt, realmGet$merchant(), String.valueOf(realmGet$amount()));
            case DELETE_REGULAR_TRANSFER_RECEIPT:
                return context.getString(R.string.delete_regular_transfer_receipt, realmGet$account() + "->" + realmGet$account1(), String.valueOf(realmGet$amount()));
            case DELETE_REGULAR_REFUND_RECEIPT:
                return context.getString(R.string.delete_regular_refund_receipt);
            case DELETE_REGULAR_SPLIT_RECEIPT:
                return context.getString(R.string.delete_regular_split_receipt);
            case ERROR:
            default:
                return context.getString(R.string.error);
        }

    }

    /**
     * Three branches by ref_receipt_id. With no ref id: if no receipt points at this id, the own
     * type picks expense, income or transfer (1, 2, 3) and any other code gives ERROR; if some
     * receipt points here, the result is DELETE_REGULAR_REFUND_RECEIPT. With a ref id and type 4,
     * the referenced receipt's type decides. With a ref id and any other type, the result is the
     * split delete type.
     */
    public ReceiptDeleteType getDeleteType() {
        if (realmGet$ref_receipt_id() == null) {
            if (RealmUtils.getReceiptByRefId(realmGet$id(), true).size() == 0) {
                switch (realmGet$type()) {
                    case 1:
                        return ReceiptDeleteType.DELETE_REGULAR_EXPENSE_RECEIPT;
                    case 2:
                        return ReceiptDeleteType.DELETE_REGULAR_INCOME_RECEIPT;
                    case 3:
                        return ReceiptDeleteType.DELETE_REGULAR_TRANSFER_RECEIPT;
                    default:
                        return ReceiptDeleteType.ERROR;
                }
            }
            return ReceiptDeleteType.DELETE_REGULAR_REFUND_RECEIPT;
        } else if (realmGet$type() == 4) {
            // Only expense rows offer Refund, so a refund whose original is not found locally is
            // deleted on its own, as an expense's refund is.
            Receipt refReceipt = RealmUtils.getReceiptById(realmGet$ref_receipt_id());
            if (refReceipt == null)
                return ReceiptDeleteType.DELETE_REGULAR_EXPENSE_RECEIPT;
            switch (refReceipt.getType()) {
                case 1:
                    return ReceiptDeleteType.DELETE_REGULAR_EXPENSE_RECEIPT;
                case 2:
                    return ReceiptDeleteType.DELETE_REGULAR_INCOME_RECEIPT;
                case 3:
                    return ReceiptDeleteType.DELETE_REGULAR_TRANSFER_RECEIPT;
                default:
                    return ReceiptDeleteType.ERROR;
            }
        }

        return ReceiptDeleteType.DELETE_REGULAR_SPLIT_RECEIPT;
    }

    public String getReceiptFolderName() {
        return UIUtil.getReceiptFolderName(realmGet$receipt_date());
    }

    public String getAttachmentFolderName() {
        return UIUtil.getAttachmentFolderName(realmGet$receipt_date());
    }

    /**
     * The order is: mark this receipt ALL_REMOVE_LOCAL with status Deleted, save it, queue
     * RECEIPT_REMOVE by id, then flag, save and queue ATTACHMENT_REMOVE for each attachment of
     * this id, keyed by attachment name. The row is saved here, not deleted.
     */
    public void removeLocal() {
        setDownloadStatus(DownloadStatus.ALL_REMOVE_LOCAL);
        setStatus(Status.Deleted.statusName);
        RealmUtils.addOrUpdate(this);
        SyncMachine.getInstance().add(new SyncItem(realmGet$id(), SyncAction.RECEIPT_REMOVE));
        for (Attachment attachment : RealmUtils.getAttachmentsByReceiptId(realmGet$id())) {
            attachment.setDownloadStatus(DownloadStatus.ALL_REMOVE_LOCAL);
            RealmUtils.addOrUpdate(attachment);
            SyncMachine.getInstance().add(new SyncItem(attachment.getAttachmentName(), SyncAction.ATTACHMENT_REMOVE));
        }
    }

    /**
     * Text starting with "{" is read as JSON; anything else is read as the legacy form. A null
     * description throws on the first check.
     */
    public static Receipt parseFromDescription(String description, Date lastModifiedDate) {
        if (description.startsWith("{")) {
            JsonObject jsonObject = GsonFactory.gson.fromJson(description, JsonObject.class);
            // Boolean keys are normalized by the JSON text of the value: unquoted 1 or true become
            // true, unquoted 0 or false become false, JSON null is left as is, and any other value
            // becomes true. Each key is already present, so add replaces its value in place.
            for (Map.Entry<String, JsonElement> stringJsonElementEntry : jsonObject.entrySet()) {
                if (isBooleanType(stringJsonElementEntry.getKey())) {
                    if (stringJsonElementEntry.getValue().toString().equals("1") || stringJsonElementEntry.getValue().toString().equals("true"))
                        jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(true));
                    else if (stringJsonElementEntry.getValue().toString().equals("0") ||
                            stringJsonElementEntry.getValue().toString().equals("false"))
                        jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(false));
                    else if (!stringJsonElementEntry.getValue().isJsonNull()) {
                        jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(true));
                    }
                }
            }
            // After Gson builds the object, names are refreshed from local rows: the id setters
            // rename accounts that exist locally, and setCategory rebuilds the category text from
            // the ids. Setting the amount again fills amountStringValue.
            Receipt receipt = GsonFactory.gson.fromJson(jsonObject, Receipt.class);

            receipt.setAccount_id(receipt.getAccount_id());
            receipt.setAccount1_id(receipt.getAccount1_id());
            receipt.setCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id()));

            // The given date replaces any last_modified_date from the JSON.
            receipt.setLast_modified_date(lastModifiedDate);
            receipt.setAmount(receipt.getAmount());

            // A missing or invalid currency falls back to the main currency from AccountSetting.
            if (!UIUtil.isValidText(receipt.getCurrency())) {
                receipt.setCurrency(AccountSetting.getMainCurrency());
            }
            // A type above 4 returns null, but only after the lookups above have run.
            if (receipt.realmGet$type() > 4) {
                return null;
            }
            return receipt;
        } else {
            // Legacy "key=value;key=value" format
            JsonObject jsonObject = new JsonObject();
            // The text is read twice: the first pass pulls the type and amounts to compute
            // sub_total, and the second copies every usable pair into JSON. In both passes a later
            // duplicate key overwrites an earlier one.
            String[] split = description.split(";");
            double amount = 0.0d;
            double amount1 = 0.0d;
            double amount2 = 0.0d;
            boolean forBusiness = false;
            int type = 1;
            // These values are parsed with no guard, so a non-numeric type or amount throws out of
            // the method; the type stays 1 when absent.
            for (String s : split) {
                String[] split1 = s.split("=");
                if (split1.length == 2) {
                    JsonElement jsonElement = GsonFactory.gson.toJsonTree(split1[1]);
                    if (split1[0].equals("type")) {
                        type = jsonElement.getAsInt();
                    } else if (split1[0].equals("amount")) {
                        amount = jsonElement.getAsDouble();
                    } else if (split1[0].equals("amount1")) {
                        amount1 = jsonElement.getAsDouble();
                    } else if (split1[0].equals("for_business")) {
                        forBusiness = jsonElement.getAsBoolean();
                    } else if (split1[0].equals("amount2")) {
                        amount2 = jsonElement.getAsDouble();
                    }
                }
            }
            // Codes above 4 are refused before any JSON is built.
            if (type > 4) {
                return null;
            }
            double subTotal = 0.0;
            // Example: type 1 with amount 100, amount1 10 and amount2 5 gives 85; type 2 not for
            // business with amount 100 and amount1 10 gives 110; type 3 keeps 0.
            if (type == 1 || type == 4) {
                subTotal = amount - amount1 - amount2;
            } else if (type == 2) {
                if (forBusiness) {
                    subTotal = amount - amount1 - amount2;
                } else {
                    subTotal = amount + amount1;
                }
            }
            jsonObject.add("sub_total", GsonFactory.gson.toJsonTree(subTotal));

            for (String s : split) {
                String[] split1 = s.split("=");
                // Pieces that do not split into exactly two parts on "=", and values that are
                // empty or read "(null)" in any case, are skipped.
                if (split1.length == 2 && split1[1] != null && !split1[1].equalsIgnoreCase("(null)") && !TextUtils.isEmpty(split1[1])) {
                    JsonElement jsonElement = GsonFactory.gson.toJsonTree(split1[1]);
                    int intValue = 0;
                    try {
                        // A parse failure leaves 0, so a boolean key counts as true only for a
                        // non-zero integer; text such as "true" reads as false here.
                        intValue = jsonElement.getAsInt();
                    } catch (Exception ignored) {
                    }
                    if (isBooleanType(split1[0])) {
                        jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(intValue != 0));
                    } else if (split1[0].equals("receipt_date")) {
                        // Only the part before "T" is kept, and the time is fixed at 10:00:00Z.
                        String[] dateTime = jsonElement.getAsString().split("T");
                        jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(dateTime[0] + "T" + "10:00:00Z"));
                    } else if (split1[0].equals("status")) {
                        // Status text may join flags with "&". "Scanned" sets scanned and Normal;
                        // "Verified" sets verified and Normal; "Verified&Scanned" sets both and
                        // ends as Normal; "Verified&Other" sets verified and keeps "Other"; any
                        // other text that contains "Scanned" sets scanned and keeps the raw
                        // status.
                        boolean handled = false;
                        if (jsonElement.getAsString().contains("Scanned")) {
                            jsonObject.add("scanned", GsonFactory.gson.toJsonTree(true));
                            if (jsonElement.getAsString().equals("Scanned")) {
                                jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(Status.Normal.statusName));
                                handled = true;
                            }
                        }
                        if (jsonElement.getAsString().contains("Verified")) {
                            jsonObject.add("verified", GsonFactory.gson.toJsonTree(true));
                            handled = true;
                            if (jsonElement.getAsString().equals("Verified")) {
                                jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(Status.Normal.statusName));
                            } else {
                                jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(jsonElement.getAsString().replace("Verified" + "&", "")));
                            }
                        }
                        if (jsonElement.getAsString().contains("Verified&Scanned")) {
                            jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(Status.Normal.statusName));
                            handled = true;
                        }
                        if (!handled)
                            jsonObject.add(split1[0], jsonElement);
                    } else if (split1[0].equals("receipt_due_date")) {
                        // receipt_due_date is stored as bill_due_date after passing through Date
                        // and DateUtil formatting.
                        jsonObject.add("bill_due_date", GsonFactory.gson.toJsonTree(DateUtil.getStringFromDate(GsonFactory.gson.fromJson(jsonElement, Date.class))));
                    } else if (split1[0].equals("category")) {
                        jsonObject.add(split1[0], jsonElement);
                        String[] categories = jsonElement.getAsString().split("->");
                        Category category = RealmUtils.getCategoryByName(categories[0], type);
                        if (category != null)
                            jsonObject.add("category_id", GsonFactory.gson.toJsonTree(category.getId()));
                        if (categories.length == 2 && category != null) {
                            SubCategory subCategory = category.getSubCategoryByName(categories[1]);
                            if (subCategory != null)
                                jsonObject.add("sub_category_id", GsonFactory.gson.toJsonTree(subCategory.getId()));
                        }
                    } else if (split1[0].equals("payer")) {
                        // payer is stored under merchant.
                        jsonObject.add("merchant", jsonElement);
                    } else if (split1[0].equals("account") || split1[0].equals("account_from") || split1[0].equals("account_to")) {
                        Account account = RealmUtils.getAccountByName(jsonElement.getAsString());
                        String key = "account";
                        String keyId = "account_id";
                        if (split1[0].equals("account_to")) {
                            key = "account1";
                            keyId = "account1_id";
                        }
                        jsonObject.add(key, jsonElement);
                        if (account != null)
                            jsonObject.add(keyId, GsonFactory.gson.toJsonTree(account.getId()));
                    } else if (split1[0].equals("return_days")) {
                        int intValue1 = 0;
                        try {
                            // A return_days value that is not an integer becomes 0.
                            intValue1 = Integer.parseInt(split1[1]);
                        } catch (NumberFormatException e) {
                        }
                        jsonObject.add(split1[0], GsonFactory.gson.toJsonTree(intValue1));
                    } else {
                        jsonObject.add(split1[0], jsonElement);
                    }
                }
            }
            // Defaults apply only when the text lacked the key: the first-pass type (1 when
            // absent), db_ver "1.0" and the main currency.
            if (!jsonObject.has("type"))
                jsonObject.add("type", GsonFactory.gson.toJsonTree(Integer.valueOf(type)));
            if (!jsonObject.has("db_ver"))
                jsonObject.add("db_ver", GsonFactory.gson.toJsonTree("1.0"));
            if (!jsonObject.has("currency")) {
                jsonObject.add("currency", GsonFactory.gson.toJsonTree(AccountSetting.getMainCurrency()));
            }
            // Unlike the JSON form, account and category names are not refreshed from local rows
            // here; only amountStringValue, the date and the currency fallback are applied.
            Receipt receipt = GsonFactory.gson.fromJson(jsonObject, Receipt.class);
            receipt.setAmount(receipt.getAmount());
            receipt.setLast_modified_date(lastModifiedDate);
            if (!UIUtil.isValidText(receipt.getCurrency())) {
                receipt.setCurrency(AccountSetting.getMainCurrency());
            }
            return receipt;
        }
    }

    /**
     * Eleven keys whose values both parse paths and updateWithJsonObject coerce to booleans.
     */
    private static boolean isBooleanType(String string) {
        return string.equals("bill_paid") || string.equals("downloaded") ||
                string.equals("bill") || string.equals("for_business") ||
                string.equals("returns") || string.equals("uploaded") ||
                string.equals("uploading") || string.equals("scanned") ||
                string.equals("isSplit") || string.equals("verified") ||
                string.equals("with_attachment");
    }

    /**
     * Returns a new Receipt built from this object's JSON with each key of updateObject laid over
     * it; this object is not changed, so callers must use the result. A null update returns this
     * same object.
     */
    public Receipt updateWithJsonObject(JsonObject updateObject) {
        if (updateObject == null)
            return this;

        // An empty receipt_date is removed from the caller's object, so the current date survives
        // the merge; the argument itself is changed.
        if (updateObject.has("receipt_date") && updateObject.get("receipt_date").getAsString().isEmpty()) {
            updateObject.remove("receipt_date");
        }

        JsonElement jsonElement = GsonFactory.gson.toJsonTree(this);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        for (Map.Entry<String, JsonElement> stringJsonElementEntry : updateObject.entrySet()) {
            // Boolean keys follow the same coercion as parseFromDescription, and other keys
            // replace the current value as given, JSON null included. amountStringValue is not
            // refreshed, so an amount update without it leaves the old text.
            if (isBooleanType(stringJsonElementEntry.getKey())) {
                if (stringJsonElementEntry.getValue().toString().equals("1") || stringJsonElementEntry.getValue().toString().equals("true"))
                    jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(true));
                else if (stringJsonElementEntry.getValue().toString().equals("0") ||
                        stringJsonElementEntry.getValue().toString().equals("false"))
                    jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(false));
                else if (!stringJsonElementEntry.getValue().isJsonNull()) {
                    jsonObject.add(stringJsonElementEntry.getKey(), GsonFactory.gson.toJsonTree(true));
                }
            } else {
                jsonObject.add(stringJsonElementEntry.getKey(), stringJsonElementEntry.getValue());
            }
        }

        return GsonFactory.gson.fromJson(jsonObject, Receipt.class);
    }

    /**
     * Nothing is cached between calls: each call looks the row up again and stores it in
     * currencyObject.
     */
    public Currency getCurrencyObject() {
        if (TextUtils.isEmpty(realmGet$currency())) {
            return null;
        }
        currencyObject = RealmUtils.getCurrencyById(realmGet$currency());
        return currencyObject;
    }

    /**
     * Three results: true for ALL_SYNCED, ATTACHMENT_NOT_DOWNLOADED, ALL_REMOVE_LOCAL and any
     * other status; for ALL_CREATE and RECEIPT_READY_TO_UPDATE, null when last_modified_date is
     * within DateUtil's download range and false otherwise.
     */
    public Boolean getClearDownloadStatus() {
        switch (getDownloadStatus()) {
            case ALL_SYNCED:
                return true;
            case ATTACHMENT_NOT_DOWNLOADED:
                return true;
            case ALL_CREATE:
            case RECEIPT_READY_TO_UPDATE:
                return DateUtil.isWithinDownloadRange(realmGet$last_modified_date()) ? null : false;
            case ALL_REMOVE_LOCAL:
                return true;
        }
        return true;
    }

    /**
     * Proxy interface getters: on a plain instance each returns its field directly, and every
     * public getter above goes through them.
     */
    @Override
    public String realmGet$account() {
        return account;
    }

    @Override
    public String realmGet$account1() {
        return account1;
    }

    @Override
    public Integer realmGet$account1_id() {
        return account1_id;
    }

    @Override
    public Integer realmGet$account_id() {
        return account_id;
    }

    @Override
    public double realmGet$amount() {
        return amount;
    }

    @Override
    public double realmGet$amount1() {
        return amount1;
    }

    @Override
    public double realmGet$amount2() {
        return amount2;
    }

    @Override
    public String realmGet$amountStringValue() {
        return amountStringValue;
    }

    @Override
    public boolean realmGet$bill() {
        return bill;
    }

    @Override
    public String realmGet$bill_due_date() {
        return bill_due_date;
    }

    @Override
    public String realmGet$bill_number() {
        return bill_number;
    }

    @Override
    public boolean realmGet$bill_paid() {
        return bill_paid;
    }

    @Override
    public double realmGet$business_usage_percentage() {
        return business_usage_percentage;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public Integer realmGet$category_id() {
        return category_id;
    }

    @Override
    public Date realmGet$created_date() {
        return created_date;
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    @Override
    public String realmGet$db_ver() {
        return db_ver;
    }

    @Override
    public boolean realmGet$downloaded() {
        return downloaded;
    }

    @Override
    public String realmGet$file_id() {
        return file_id;
    }

    @Override
    public boolean realmGet$for_business() {
        return for_business;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Date realmGet$last_modified_date() {
        return last_modified_date;
    }

    @Override
    public String realmGet$merchant() {
        return merchant;
    }

    @Override
    public double realmGet$merchant_latitude() {
        return merchant_latitude;
    }

    @Override
    public double realmGet$merchant_longitude() {
        return merchant_longitude;
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    /**
     * ocr_text has only these accessors; getDescription drops the key from its JSON, while
     * getGsonString keeps it.
     */
    @Override
    public String realmGet$ocr_text() {
        return ocr_text;
    }

    @Override
    public String realmGet$parent_file_id() {
        return parent_file_id;
    }

    @Override
    public Date realmGet$receipt_date() {
        return receipt_date;
    }

    @Override
    public String realmGet$ref_receipt_id() {
        return ref_receipt_id;
    }

    @Override
    public String realmGet$repeat_id() {
        return repeat_id;
    }

    @Override
    public int realmGet$return_days() {
        return return_days;
    }

    @Override
    public boolean realmGet$returns() {
        return returns;
    }

    @Override
    public boolean realmGet$scanned() {
        return scanned;
    }

    /**
     * source has no public getter; it is read only through this accessor and set to 2 in the
     * constructor.
     */
    @Override
    public int realmGet$source() {
        return source;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public Integer realmGet$sub_category_id() {
        return sub_category_id;
    }

    @Override
    public double realmGet$sub_total() {
        return sub_total;
    }

    @Override
    public String realmGet$tags() {
        return tags;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public boolean realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public boolean realmGet$uploading() {
        return uploading;
    }

    @Override
    public boolean realmGet$verified() {
        return verified;
    }

    @Override
    public boolean realmGet$with_attachment() {
        return with_attachment;
    }

    /**
     * Proxy interface setters write the field with no side effects; derived values such as
     * amountStringValue and the account and category names are kept in step only by the public
     * setters above.
     */
    @Override
    public void realmSet$account(String value) {
        account = value;
    }

    @Override
    public void realmSet$account1(String value) {
        account1 = value;
    }

    @Override
    public void realmSet$account1_id(Integer value) {
        account1_id = value;
    }

    @Override
    public void realmSet$account_id(Integer value) {
        account_id = value;
    }

    /**
     * Does not touch amountStringValue; setAmount keeps both in step.
     */
    @Override
    public void realmSet$amount(double value) {
        amount = value;
    }

    @Override
    public void realmSet$amount1(double value) {
        amount1 = value;
    }

    @Override
    public void realmSet$amount2(double value) {
        amount2 = value;
    }

    @Override
    public void realmSet$amountStringValue(String value) {
        amountStringValue = value;
    }

    @Override
    public void realmSet$bill(boolean value) {
        bill = value;
    }

    @Override
    public void realmSet$bill_due_date(String value) {
        bill_due_date = value;
    }

    @Override
    public void realmSet$bill_number(String value) {
        bill_number = value;
    }

    @Override
    public void realmSet$bill_paid(boolean value) {
        bill_paid = value;
    }

    @Override
    public void realmSet$business_usage_percentage(double value) {
        business_usage_percentage = value;
    }

    @Override
    public void realmSet$category(String value) {
        category = value;
    }

    @Override
    public void realmSet$category_id(Integer value) {
        category_id = value;
    }

    @Override
    public void realmSet$created_date(Date value) {
        created_date = value;
    }

    /**
     * currencyObject is not cleared here; getCurrencyObject refreshes it on its next call.
     */
    @Override
    public void realmSet$currency(String value) {
        currency = value;
    }

    @Override
    public void realmSet$db_ver(String value) {
        db_ver = value;
    }

    @Override
    public void realmSet$downloaded(boolean value) {
        downloaded = value;
    }

    @Override
    public void realmSet$file_id(String value) {
        file_id = value;
    }

    @Override
    public void realmSet$for_business(boolean value) {
        for_business = value;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$last_modified_date(Date value) {
        last_modified_date = value;
    }

    @Override
    public void realmSet$merchant(String value) {
        merchant = value;
    }

    @Override
    public void realmSet$merchant_latitude(double value) {
        merchant_latitude = value;
    }

    @Override
    public void realmSet$merchant_longitude(double value) {
        merchant_longitude = value;
    }

    @Override
    public void realmSet$notes(String value) {
        notes = value;
    }

    @Override
    public void realmSet$ocr_text(String value) {
        ocr_text = value;
    }

    @Override
    public void realmSet$parent_file_id(String value) {
        parent_file_id = value;
    }

    @Override
    public void realmSet$receipt_date(Date value) {
        receipt_date = value;
    }

    @Override
    public void realmSet$ref_receipt_id(String value) {
        ref_receipt_id = value;
    }

    @Override
    public void realmSet$repeat_id(String value) {
        repeat_id = value;
    }

    @Override
    public void realmSet$return_days(int value) {
        return_days = value;
    }

    @Override
    public void realmSet$returns(boolean value) {
        returns = value;
    }

    @Override
    public void realmSet$scanned(boolean value) {
        scanned = value;
    }

    @Override
    public void realmSet$source(int value) {
        source = value;
    }

    @Override
    public void realmSet$status(String value) {
        status = value;
    }

    @Override
    public void realmSet$sub_category_id(Integer value) {
        sub_category_id = value;
    }

    @Override
    public void realmSet$sub_total(double value) {
        sub_total = value;
    }

    @Override
    public void realmSet$tags(String value) {
        tags = value;
    }

    /**
     * Writes the code without a range check; values above 4 are refused only when descriptions are
     * parsed.
     */
    @Override
    public void realmSet$type(int value) {
        type = value;
    }

    @Override
    public void realmSet$uploaded(boolean value) {
        uploaded = value;
    }

    @Override
    public void realmSet$uploading(boolean value) {
        uploading = value;
    }

    @Override
    public void realmSet$verified(boolean value) {
        verified = value;
    }

    @Override
    public void realmSet$with_attachment(boolean value) {
        with_attachment = value;
    }
}
