/*
 * Static data-access helpers over the default Realm for a receipts-and-expenses app: folders,
 * accounts, categories, merchants, tags, taxes, currencies, receipts, attachments, sync items and
 * pre-generated file ids. Most methods open Realm.getDefaultInstance(), run one query or one write
 * transaction, detach results with copyFromRealm so callers can use them after close, and close
 * the instance again. Receipt queries share one builder, getRealmQuery, which is fed by the string
 * sets that getFilterMap builds from a FilterInfo, and totals convert every amount into the main
 * currency. Config import and export go through JSON and also write defaults into AccountSetting.
 * Non-positive ids mark locally created categories, which the category upload and clean-up steps
 * handle apart from server ids.
 */
package com.torrorel.app4android.services;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.FilterType;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.pojos.realm.GoogleDriveFileId;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.pojos.realm.Tag;
import com.torrorel.app4android.pojos.realm.Tax;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealmUtils {

    /**
     * Parses the modified-time text with TorrorelFolder.getDatefromDescription into a pair of
     * (modified date, last run date). If the text is empty, or no modified date comes out of it,
     * the current UTC date is used instead, while the last run date stays null. The folder is
     * upserted, and the unmanaged object that was built is returned.
     */
    public static TorrorelFolder addOrUpdateFolder(String folderName, String folderId, String modifiedTime) {
        Date value = null;
        Date lastRunDate = null;
        if (UIUtil.isValidText(modifiedTime)) {
            Pair<Date, Date> pair = TorrorelFolder.getDatefromDescription(modifiedTime);
            value = pair.first;
            lastRunDate = pair.second;
        }
        if (value == null)
            value = DateUtil.getCurrentUTCDate();
        TorrorelFolder folder = new TorrorelFolder(folderName, folderId, value);
        folder.setLast_run_date(lastRunDate);
        // copyToRealmOrUpdate replaces any stored row with the same primary key, so calling this
        // again for a known folder overwrites its dates instead of adding a second row.
        RealmUtils.addOrUpdate(folder);
        return folder;
    }

    /**
     * Returns null both when no folder has this name and when the folder exists but has not been
     * given a file id yet.
     */
    public static String getFolderIdFromFileName(String fileName) {
        TorrorelFolder folder = RealmUtils.getFolderFromName(fileName);
        if (folder != null) return folder.getFileId();
        return null;
    }

    /**
     * Matches the name exactly and case-sensitively. The hit is detached before close, so the
     * caller gets a plain object whose edits do not reach the database until it is saved.
     */
    public static TorrorelFolder getFolderFromName(String folderName) {
        Realm realm = Realm.getDefaultInstance();
        TorrorelFolder rs = realm.where(TorrorelFolder.class).equalTo("name", folderName).findFirst();
        if (rs != null) rs = realm.copyFromRealm(rs);
        realm.close();
        return rs;
    }

    /**
     * A folder created here has a null file id, which is exactly what getUnSyncedFolderList
     * selects, so it counts as unsynced until a file id is stored for it.
     */
    public static TorrorelFolder getFolderFromNameOrAdd(String folderName) {
        TorrorelFolder result = getFolderFromName(folderName);
        if (result == null) {
            result = new TorrorelFolder(folderName, null, DateUtil.getCurrentUTCDate());
            RealmUtils.addOrUpdate(result);
        }
        return result;
    }

    public static TorrorelFolder getFolderFromFileId(String fileId) {
        Realm realm = Realm.getDefaultInstance();
        TorrorelFolder rs = realm.where(TorrorelFolder.class).equalTo("file_id", fileId).findFirst();
        if (rs != null) rs = realm.copyFromRealm(rs);
        realm.close();
        return rs;
    }

    /**
     * Folders with no file_id. These are the ones created by getFolderFromNameOrAdd, or ones
     * stored with a null id, that have not been matched to a remote file.
     */
    public static List<TorrorelFolder> getUnSyncedFolderList() {
        Realm realm = Realm.getDefaultInstance();
        List<TorrorelFolder> list = realm.copyFromRealm(realm.where(TorrorelFolder.class).isNull("file_id").findAll());
        realm.close();
        return list;
    }

    /**
     * Includes disabled accounts. getEnabledAccountList applies the same order but filters on
     * disabled == false.
     */
    public static List<Account> getAccountList() {
        Realm realm = Realm.getDefaultInstance();
        List<Account> list = realm.copyFromRealm(realm.where(Account.class).sort("order").findAll());
        realm.close();
        return list;
    }

    public static List<Account> getEnabledAccountList() {
        Realm realm = Realm.getDefaultInstance();
        List<Account> list = realm.copyFromRealm(realm.where(Account.class).equalTo("disabled", false).sort("order").findAll());
        realm.close();
        return list;
    }

    /**
     * Selects receipts whose status text equals Status.OCR_Not_Processed.statusName. The status is
     * stored as a string, so the comparison is on the enum's statusName and not on its ordinal.
     */
    public static List<Receipt> getReceiptsNeedOCR() {
        Realm realm = Realm.getDefaultInstance();
        List<Receipt> list = realm.copyFromRealm(realm.where(Receipt.class)
                .equalTo("status", Status.OCR_Not_Processed.statusName).findAll());
        realm.close();
        return list;
    }

    public static List<Merchant> getMerchantList() {
        Realm realm = Realm.getDefaultInstance();
        List<Merchant> list = realm.copyFromRealm(realm.where(Merchant.class).sort("merchant").findAll());
        realm.close();
        return list;
    }

    public static List<Tag> getTagList() {
        Realm realm = Realm.getDefaultInstance();
        List<Tag> list = realm.copyFromRealm(realm.where(Tag.class).findAll());
        realm.close();
        return list;
    }

    /**
     * Returns only categories of the given type, ordered by order, with their sub-category lists
     * detached along with them.
     */
    public static List<Category> getCategoryList(int type) {
        Realm realm = Realm.getDefaultInstance();
        List<Category> list = realm.copyFromRealm(realm.where(Category.class).equalTo("type", type).sort("order").findAll());
        realm.close();
        return list;
    }

    /**
     * Returns the largest stored category id, taken through intValue on the Number that max
     * returns.
     */
    public static int getMaxCategoryId() {
        Realm realm = Realm.getDefaultInstance();
        int id = realm.where(Category.class).max("id").intValue();
        realm.close();
        return id;
    }

    /**
     * Returns the highest order value among categories of one type. A caller can add 1 to place a
     * new category last.
     */
    public static int getMaxCategoryOrderByType(int type) {
        Realm realm = Realm.getDefaultInstance();
        int id = realm.where(Category.class).equalTo("type", type).max("order").intValue();
        realm.close();
        return id;
    }

    /**
     * Returns 0 when the category is missing or its list is empty, because RealmList.max yields
     * null for an empty list. For sub-category ids 1, 2 and 5 the result is 5, so a new
     * sub-category would take 6.
     */
    public static int getMaxSubCategoryIdByCategoryId(int categoryId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final Category category = realm.where(Category.class).equalTo("id", categoryId).findFirst();
        int maxId = 0;
        if (category != null) {
            final RealmList<SubCategory> sub_categories = category.getSub_categories();
            if (sub_categories != null && sub_categories.max("id") != null) {
                maxId = sub_categories.max("id").intValue();
            }
        }
        realm.commitTransaction();
        realm.close();
        return maxId;
    }

    /**
     * Same shape as getMaxSubCategoryIdByCategoryId, but over the sub-categories' order field.
     * With orders 0, 1 and 3 it returns 3, and with none it returns 0.
     */
    public static int getMaxSubCategoryOrderByCategoryId(int categoryId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final Category category = realm.where(Category.class).equalTo("id", categoryId).findFirst();
        int maxId = 0;
        if (category != null) {
            final RealmList<SubCategory> sub_categories = category.getSub_categories();
            if (sub_categories != null && sub_categories.max("order") != null) {
                maxId = sub_categories.max("order").intValue();
            }
        }
        realm.commitTransaction();
        realm.close();
        return maxId;
    }

    /**
     * The sort is applied to the results after findAll. Ascending on a boolean puts false before
     * true, so enabled categories come first and disabled ones last, each group in order sequence.
     */
    public static List<Category> getCategoryDisableTopList(int type) {
        Realm realm = Realm.getDefaultInstance();
        List<Category> list = realm.copyFromRealm(realm.where(Category.class).equalTo("type", type).findAll()
                .sort("disabled", Sort.ASCENDING, "order", Sort.ASCENDING));
        realm.close();
        return list;
    }

    public static List<Category> getCategoryList() {
        Realm realm = Realm.getDefaultInstance();
        List<Category> list = realm.copyFromRealm(realm.where(Category.class).sort("order").findAll());
        realm.close();
        return list;
    }
    /**
     * Builds the category payload for upload. Categories with id <= 0 are dropped by the query,
     * and sub-categories with id <= 0 are stripped from the detached copies, so locally numbered
     * entries such as those from getCategoryByName are left out.
     */
    public static List<Category> getCategoryListForUploadObject() {
        Realm realm = Realm.getDefaultInstance();
        List<Category> list = realm.copyFromRealm(realm.where(Category.class).greaterThan("id", 0).sort("order").findAll());
        realm.close();
        // The removals touch only detached copies after close, so stored data is unchanged. The
        // inner loop runs backwards, so removing index j never shifts an element it still has to
        // visit. Sub-category ids [3, -1, -2] are scanned at j = 2, 1, 0, which removes -2 and
        // then -1 and leaves [3].
        for (int i = 0; i < list.size(); i++) {
            Category category = list.get(i);
            for (int j = category.getSub_categories().size() - 1; j >= 0; j--) {
                SubCategory subCategory = category.getSub_categories().get(j);
                if (subCategory.getId() <= 0)
                    category.getSub_categories().remove(j);
            }
        }
        return list;
    }

    /**
     * Disabled categories are filtered by the query, and disabled sub-categories are removed
     * afterwards from the detached copies. Null entries in a sub-category list are skipped instead
     * of removed.
     */
    public static List<Category> getEnabledCategoryList(int type) {
        Realm realm = Realm.getDefaultInstance();
        List<Category> list = realm.copyFromRealm(
                realm.where(Category.class).equalTo("type", type).equalTo("disabled", false).sort("order").findAll());
        realm.close();

        for (int i = 0; i < list.size(); i++) {
            Category category = list.get(i);
            for (int j = category.getSub_categories().size() - 1; j >= 0; j--) {
                SubCategory subCategory = category.getSub_categories().get(j);
                if (subCategory != null && subCategory.isDisabled())
                    category.getSub_categories().remove(j);
            }
        }

        return list;
    }

    /**
     * Serializes through GsonFactory.gsonExpose, not the GsonFactory.gson used by the other JSON
     * output here, so which fields appear depends on how that instance is configured.
     */
    public static JsonElement getCategoryListForUpload() {

        return GsonFactory.gsonExpose.toJsonTree(getCategoryListForUploadObject());
    }

    /**
     * Exact match on attachmentName. Returns a detached copy or null.
     */
    public static Attachment getAttachmentByName(String name) {
        Realm realm = Realm.getDefaultInstance();
        Attachment a = realm.where(Attachment.class).equalTo("attachmentName", name).findFirst();
        if (a != null) {
            a = realm.copyFromRealm(a);
        }
        realm.close();
        return a;
    }

    public static List<Attachment> getAttachmentsByReceiptId(String receiptId) {
        return getAttachmentsByReceiptId(receiptId, false);
    }

    /**
     * Matches receipt ids with contains, so any attachment whose name has the id anywhere in it is
     * included. With syncedOnly, a row is kept only if at least one of downloaded, uploaded or
     * uploading is true, because the NOT wraps a group requiring all three to be false.
     */
    public static List<Attachment> getAttachmentsByReceiptId(String receiptId, boolean syncedOnly) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Attachment> realmQuery = realm.where(Attachment.class).contains("attachmentName", receiptId);
        if (syncedOnly)
            realmQuery.not().beginGroup()
                    .equalTo("downloaded", false).equalTo("uploaded", false).equalTo("uploading", false).endGroup();

        List<Attachment> list = realm.copyFromRealm(realmQuery.sort("attachmentName").findAll());
        // Orders by name length first and then alphabetically, so numbered names sort numerically.
        // For "x_10", "x_2" and "x_1", the result is "x_1", "x_2", "x_10", where a plain text sort
        // would put "x_10" second. This replaces the order from the Realm sort.
        Collections.sort(list, (o1, o2) -> {
            if (o1.getAttachmentName().length() > o2.getAttachmentName().length()) {
                return 1;
            } else if (o1.getAttachmentName().length() < o2.getAttachmentName().length()) {
                return -1;
            }

            return o1.getAttachmentName().compareTo(o2.getAttachmentName());
        });
        realm.close();
        return list;
    }

    public static Receipt getReceiptByFileId(String file_id) {
        Receipt result = null;
        Realm realm = Realm.getDefaultInstance();
        result = realm.where(Receipt.class).equalTo("file_id", file_id).findFirst();
        if (result != null) result = realm.copyFromRealm(result);
        realm.close();
        return result;
    }

    /**
     * Returns any one receipt that uses this category id, or null. The query has no sort, so which
     * match comes back when several exist is not fixed.
     */
    public static Receipt getReceiptByCategoryId(int categoryId) {
        Receipt result = null;
        Realm realm = Realm.getDefaultInstance();
        result = realm.where(Receipt.class).equalTo("category_id", categoryId).findFirst();
        if (result != null) result = realm.copyFromRealm(result);
        realm.close();
        return result;
    }

    /**
     * Reports whether another non-deleted receipt has the same amount, the same merchant when one
     * is given, and the same calendar day. The receipt's own id is excluded, so editing a saved
     * receipt does not match itself.
     */
    public static boolean isReceiptDuplicated(String id, String merchant, double amount, Date date) {
        Realm realm = Realm.getDefaultInstance();
        // Amount is compared with exact double equality, so 10.0 and 10.001 are not duplicates.
        // When merchant is empty, only amount and day are compared.
        RealmQuery query = realm.where(Receipt.class).notEqualTo("id", id).notEqualTo("status", Status.Deleted.statusName).equalTo("amount", amount);
        if (UIUtil.isValidText(merchant)) query.equalTo("merchant", merchant);
        List<Receipt> list = realm.copyFromRealm(query.findAll());
        if (list != null && list.size() > 0) {
            for (Receipt receipt : list) {
                // The dates are formatted as yyyyMMdd in the device's default time zone, so two
                // receipts at different hours of the same local day count as the same day. The
                // time of day plays no part.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                if (sdf.format(date).equals(sdf.format(receipt.getReceipt_date()))) {
                    realm.close();
                    return true;
                }
            }
        }
        realm.close();
        return false;
    }

    public static Receipt getReceiptBySubCategoryId(int categoryId, int subCategoryId) {
        Receipt result = null;
        Realm realm = Realm.getDefaultInstance();
        result = realm.where(Receipt.class).equalTo("category_id", categoryId)
                .equalTo("sub_category_id", subCategoryId).findFirst();
        if (result != null) result = realm.copyFromRealm(result);
        realm.close();
        return result;
    }

    /**
     * refresh() brings this instance up to the latest committed version before the query, so a
     * write committed elsewhere just before this call is seen.
     */
    public static Receipt getReceiptById(String id) {
        Receipt result = null;
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        result = realm.where(Receipt.class).equalTo("id", id).findFirst();
        if (result != null) result = realm.copyFromRealm(result);
        realm.close();
        return result;
    }

    /**
     * Type 4 receipts are selected when isSplit is true, and all other types are selected
     * otherwise. Both cases are then narrowed to rows with at least one of downloaded, uploaded or
     * uploading set, using the same NOT group as getAttachmentsByReceiptId.
     */
    public static List<Receipt> getReceiptByRefId(String ref_receipt_id, boolean isSplit) {
        List<Receipt> result = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Receipt> realmQuery = realm.where(Receipt.class).equalTo("ref_receipt_id", ref_receipt_id);
        if (isSplit) {
            realmQuery.equalTo("type", 4);
        } else {
            realmQuery.notEqualTo("type", 4);
        }

        result = realm.copyFromRealm(realmQuery.not().beginGroup()
                .equalTo("downloaded", false).equalTo("uploaded", false).equalTo("uploading", false).endGroup().findAll());
        realm.close();
        return result;
    }

    /**
     * No sort is applied, so this is whichever category of that type the query yields first, not
     * necessarily the lowest order.
     */
    public static Category getFirstCategory(int type) {
        Category category = null;
        Realm realm = Realm.getDefaultInstance();
        category = realm.where(Category.class).equalTo("type", type).findFirst();
        if (category != null) category = realm.copyFromRealm(category);
        realm.close();
        return category;
    }

    public static Category getCategoryById(int id) {
        Category category = null;
        Realm realm = Realm.getDefaultInstance();
        category = realm.where(Category.class).equalTo("id", id).findFirst();
        if (category != null) category = realm.copyFromRealm(category);
        realm.close();
        return category;
    }

    /**
     * Searches every SubCategory row regardless of its parent. updateCategories(String) restarts
     * sub-category ids at 1 for each category, so ids can repeat, and this returns whichever match
     * the query yields first. getSubCategory looks up within one category instead.
     */
    public static SubCategory getSubCategoryById(int id) {
        SubCategory subCategory = null;
        Realm realm = Realm.getDefaultInstance();
        subCategory = realm.where(SubCategory.class).equalTo("id", id).findFirst();
        if (subCategory != null) subCategory = realm.copyFromRealm(subCategory);
        realm.close();
        return subCategory;
    }

    /**
     * The pair holds (category id, sub-category id). A null pair or a null second element gives
     * null without touching the database, and a missing category also gives null.
     */
    public static SubCategory getSubCategory(Pair<Integer, Integer> categoryId) {
        if (categoryId == null || categoryId.second == null) return null;
        Category category = RealmUtils.getCategoryById(categoryId.first);
        if (category != null)
            return category.getSubCategory(categoryId.second);
        return null;
    }

    public static Category getParentCategoryById(int id) {
        Category category = null;
        Realm realm = Realm.getDefaultInstance();
        category = realm.where(Category.class).equalTo("id", id).findFirst();
        if (category != null) category = realm.copyFromRealm(category);
        realm.close();
        return category;
    }

    /**
     * Looks up by name across all types, so an existing category of another type with the same
     * name is returned as is. Otherwise a category is created and stored with an id one below the
     * smallest stored id, capped at -1, and with order equal to that id, a random color and an
     * empty sub-category list.
     */
    public static Category getCategoryByName(String name, int type) {
        Category category = null;
        Realm realm = Realm.getDefaultInstance();
        category = realm.where(Category.class).equalTo("name", name).findFirst();
        if (category != null) {
            category = realm.copyFromRealm(category);
        } else {
            // If the smallest stored id is -3, the new id is -4. If it is 5, then 5 - 1 = 4 is
            // positive and is replaced by -1. With no categories at all the id stays -1.
            Category firstCategory = realm.where(Category.class).sort("id", Sort.ASCENDING).findFirst();
            int lastId = -1;
            if (firstCategory != null) {
                lastId = firstCategory.getId() - 1;
            }
            if (lastId > 0) lastId = -1;
            category = new Category(lastId, name, type, lastId, UIUtil.getRandomColorString(), true,
                    new RealmList<>());
            RealmUtils.addOrUpdate(category);
        }
        realm.close();
        return category;
    }

    public static Merchant getMerchantByName(String name) {
        Merchant merchant = null;
        Realm realm = Realm.getDefaultInstance();
        merchant = realm.where(Merchant.class).equalTo("merchant", name).findFirst();
        if (merchant != null) merchant = realm.copyFromRealm(merchant);
        realm.close();
        return merchant;
    }

    public static Account getAccountById(int id) {
        Account account = null;
        Realm realm = Realm.getDefaultInstance();
        account = realm.where(Account.class).equalTo("id", id).findFirst();
        if (account != null) account = realm.copyFromRealm(account);
        realm.close();
        return account;
    }

    /**
     * Looks up by exact name. If none is found, an account is created and stored with an id one
     * below the smallest stored id, order equal to that id, currency "USD" and a random color
     * string. Unlike getCategoryByName there is no cap at -1: if the smallest id is 3, the new id
     * is 2, and if none exist it is -1.
     */
    public static Account getAccountByName(String name) {
        Account account = null;
        Realm realm = Realm.getDefaultInstance();
        account = realm.where(Account.class).equalTo("name", name).findFirst();
        if (account != null) {
            account = realm.copyFromRealm(account);
        } else {
            Account firstAccout = realm.where(Account.class).sort("id", Sort.ASCENDING).findFirst();
            int lastId = -1;
            if (firstAccout != null) {
                lastId = firstAccout.getId() - 1;
            }
            account = new Account(lastId, name, "", lastId, UIUtil.getRandomColorString(), lastId, "USD", false, null, true);
            RealmUtils.addOrUpdate(account);
        }

        realm.close();
        return account;
    }

    /**
     * Creates and stores a missing tax row with a rate of 0, named "TAX 1" for id 1 and "TAX 2"
     * for any other id. In that case the unmanaged object that was built is returned. Otherwise a
     * detached copy is returned.
     */
    public static Tax getTax(int id) {
        Tax result = null;
        Realm realm = Realm.getDefaultInstance();
        result = realm.where(Tax.class).equalTo("id", id).findFirst();
        if (result == null) {
            result = new Tax(id, id == 1 ? "TAX 1" : "TAX 2", 0);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
        } else {
            result = realm.copyFromRealm(result);
        }

        realm.close();
        return result;
    }

    /**
     * Turns a FilterInfo into a map from field key to the set of accepted string values, for use
     * by getRealmQuery. A null filter returns null, which the query builder treats as no filter.
     * Each field is a comma-separated list, and the literal "all_seleceted", with that spelling,
     * means no restriction, so that key is left out.
     */
    public static HashMap<String, Set<String>> getFilterMap(FilterInfo filter) {
        if (filter == null) return null;

        HashMap<String, Set<String>> map = new HashMap<>();
        // "3,5->2" becomes the set {"3", "5->2"}. The "->" form names a sub-category and is split
        // later in getRealmQuery.
        if (filter.getCategory() != null && !filter.getCategory().equals("all_seleceted")) {
            String[] tmp = filter.getCategory().split(",");
            Set<String> set = new HashSet<>();
            Collections.addAll(set, tmp);
            map.put("category", set);
        }

        if (filter.getAccount() != null && !filter.getAccount().equals("all_seleceted")) {
            String[] tmp = filter.getAccount().split(",");
            Set<String> set = new HashSet<>();
            Collections.addAll(set, tmp);
            map.put("account_id", set);
        }

        if (filter.getMerchant() != null && !filter.getMerchant().equals("all_seleceted")) {
            String[] tmp = filter.getMerchant().split(",");
            Set<String> set = new HashSet<>();
            Collections.addAll(set, tmp);
            map.put("merchant", set);
        }

        if (filter.getTag() != null && !filter.getTag().equals("all_seleceted")) {
            String[] tmp = filter.getTag().split(",");
            Set<String> set = new HashSet<>();
            Collections.addAll(set, tmp);
            map.put("tags", set);
        }

        if (filter.getStatus() != null && !filter.getStatus().equals("all_seleceted")) {
            String[] tmp = filter.getStatus().split(",");
            Set<String> set = new HashSet<>();
            Collections.addAll(set, tmp);
            map.put("status", set);
        }

        // Type entries are FilterType constant names and are stored as the string form of each
        // constant's getValue. Enum.valueOf throws IllegalArgumentException for a name that is not
        // a constant.
        if (filter.getType() != null && !filter.getType().equals("all_seleceted")) {
            String[] tmp = filter.getType().split(",");
            Set<String> set = new HashSet<>();
            for (String type : tmp) {
                set.add(FilterType.valueOf(type).getValue().toString());
            }
            map.put("type", set);
        }

        // These six flags share configFilterInfoMap. The keys given here are the names
        // getRealmQuery branches on, and some are mapped there to other field names: withReturn to
        // returns, business to for_business.
        configFilterInfoMap(filter.getBill(), "bill", map);
        configFilterInfoMap(filter.getSplit(), "split", map);
        configFilterInfoMap(filter.getScanned(), "scanned", map);
        configFilterInfoMap(filter.getWithReturns(), "withReturn", map);
        configFilterInfoMap(filter.getVerified(), "verified", map);
        configFilterInfoMap(filter.getBusiness(), "business", map);
        return map;
    }

    /**
     * Adds nothing for a null value or for "all_seleceted". Otherwise it splits on commas, and
     * duplicate entries collapse in the set.
     */
    public static void configFilterInfoMap(String filter, String key, HashMap<String, Set<String>> map) {
        if (filter == null || filter.equals("all_seleceted")) return;
        String[] tmp = filter.split(",");
        Set<String> set = new HashSet<>();
        Collections.addAll(set, tmp);
        map.put(key, set);
    }

    /**
     * Public overloads convert the FilterInfo to a map and delegate. The overloads without a text
     * filter pass "" and convertToUTC = true, and only the last one can set showAll.
     */
    public static ArrayList<Receipt> getReceiptByFilter(boolean isCreatedDate, DateRange dateRange, FilterInfo filter, String sortByFild, boolean isDescending, String textFilter, boolean convertToUTC) {
        return getReceiptByFilter(dateRange, getFilterMap(filter), sortByFild, isDescending, false, isCreatedDate, textFilter, convertToUTC);
    }

    public static ArrayList<Receipt> getReceiptByFilter(boolean isCreatedDate, DateRange dateRange, FilterInfo filter, String sortByFild, boolean isDescending) {
        return getReceiptByFilter(dateRange, getFilterMap(filter), sortByFild, isDescending, false, isCreatedDate, "", true);
    }

    public static ArrayList<Receipt> getReceiptByFilter(boolean isCreatedDate, DateRange dateRange, FilterInfo filter, String sortByFild, boolean isDescending, boolean showAll) {
        return getReceiptByFilter(dateRange, getFilterMap(filter), sortByFild, isDescending, showAll, isCreatedDate, "", true);
    }

    /**
     * Builds the shared query, adds the optional free-text search, optionally sorts by the given
     * field name, and returns the detached results in a new ArrayList that the caller may modify.
     */
    private static ArrayList<Receipt> getReceiptByFilter(DateRange dateRange, HashMap<String, Set<String>> filter, String sortByFild, boolean isDescending, boolean showAll, boolean isCreatedDate, String textFilter, boolean convertToUTC) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Receipt> realmQuery = getRealmQuery(realm, dateRange, filter, showAll, isCreatedDate, convertToUTC);
        // A non-empty text matches, ignoring case, as a substring of any of the seven listed
        // fields, ORed together. The whole search is ANDed with a NOT group, so rows with
        // downloaded, uploaded and uploading all false are dropped only when a text filter is
        // present.
        if (UIUtil.isValidText(textFilter)) {
            realmQuery.beginGroup()
                    .contains("merchant", textFilter, Case.INSENSITIVE).or()
                    .contains("tags", textFilter, Case.INSENSITIVE).or()
                    .contains("notes", textFilter, Case.INSENSITIVE).or()
                    .contains("account", textFilter, Case.INSENSITIVE).or()
                    .contains("account1", textFilter, Case.INSENSITIVE).or()
                    .contains("category", textFilter, Case.INSENSITIVE).or()
                    .contains("amountStringValue", textFilter, Case.INSENSITIVE).endGroup()
                    .not().beginGroup()
                    .equalTo("downloaded", false).equalTo("uploaded", false).equalTo("uploading", false).endGroup();
        }

        List<Receipt> rs = null;
        // A null sort field keeps the query's natural order. isDescending has effect only when a
        // field is given.
        if (sortByFild != null)
            rs = realm.copyFromRealm(realmQuery.sort(sortByFild, isDescending ? Sort.DESCENDING : Sort.ASCENDING).findAll());
        else
            rs = realm.copyFromRealm(realmQuery.findAll());
        realm.close();
        return new ArrayList<>(rs);
    }


    /**
     * Receipts are taken by receipt_date in the range, with no filter, so Split and Deleted
     * receipts are excluded by getRealmQuery. Attachments are then gathered with one query per
     * receipt flagged with_attachment.
     */
    public static ArrayList<Attachment> getAttachmentByFilter(DateRange dateRange) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Receipt> result = getReceiptByFilter(false, dateRange, null, null, false);
        ArrayList<Attachment> realTotal = new ArrayList<>();
        for (Receipt r : result) {
            if (!r.isWith_attachment()) continue;
            List<Attachment> attachments = realm.copyFromRealm(realm.where(Attachment.class).equalTo("receiptId", r.getId()).findAll());
            realTotal.addAll(attachments);
        }
        realm.close();
        return realTotal;
    }

    public static double getTotalIncome(DateRange dateRange) {
        FilterInfo filterStatus = FilterType.Income.getFilterInfo();
        return getTotalAmount(dateRange, filterStatus);
    }

    /**
     * Net expense is the expense total minus the refund total, both already converted to the main
     * currency. With expenses of 100 and refunds of 30, the result is 70.
     */
    public static double getTotalExpense(DateRange dateRange) {
        FilterInfo filterStatus = FilterType.Expense.getFilterInfo();
        double expense = getTotalAmount(dateRange, filterStatus);

        filterStatus = FilterType.Refund.getFilterInfo();
        double refund = getTotalAmount(dateRange, filterStatus);

        return expense - refund;
    }

    public static double getTotalAmount(DateRange dateRange, FilterInfo filterStatus) {
        return getTotalAmount(dateRange, getFilterMap(filterStatus));
    }

    /**
     * Sums amounts over receipt_date in the range with convertToUTC on and Split and Deleted
     * excluded. Each amount is multiplied by getRate(receipt currency, main currency).
     */
    private static double getTotalAmount(DateRange dateRange, HashMap<String, Set<String>> filter) {
        double result = 0;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Receipt> realmQuery = getRealmQuery(realm, dateRange, filter, false, false, true);
        List<Receipt> list = realm.copyFromRealm(realmQuery.findAll());
        Currency mainCurrency = getCurrencyById(AccountSetting.getMainCurrency());
        HashMap<String, Currency> currencyMap = new HashMap<>();
        for (Receipt receipt : list) {
            String receiptCurrency = receipt.getCurrency();
            // Caches currency lookups by code, so each distinct code costs one Realm query. A code
            // with no stored currency is cached as null, which getRate treats as a rate of 1.
            if (!currencyMap.containsKey(receiptCurrency)) {
                currencyMap.put(receiptCurrency, getCurrencyById(receiptCurrency));
            }

            // If the receipt currency has rate_to_us 0.9 and the main currency 1.0, the rate is
            // 1.0 / 0.9, and an amount of 9 adds 10 to the total.
            double rate = getRate(currencyMap.get(receiptCurrency), mainCurrency);
            result += receipt.getAmount() * rate;
        }

        realm.close();
        return result;
    }

    /**
     * Returns currencyB.rate_to_us / currencyA.rate_to_us, the factor that converts an amount in A
     * into B. A null A gives 1, so the amount is added unconverted.
     */
    public static double getRate(Currency currencyA, Currency currencyB) {
        if (currencyA == null) return 1;
        return currencyB.getRate_to_us() / currencyA.getRate_to_us();
    }

    /**
     * Shared receipt query. Conditions added one after another are ANDed by RealmQuery, so every
     * filter key narrows the result further, and values inside one key are alternatives.
     */
    private static RealmQuery<Receipt> getRealmQuery(Realm realm, DateRange dateRange, HashMap<String, Set<String>> filter, boolean showAll, boolean isCreatedDate, boolean convertToUTC) {
        RealmQuery<Receipt> realmQuery = realm.where(Receipt.class);
        // Both ends of the range are inclusive. The field is created_date or receipt_date. With
        // convertToUTC, each bound is passed through DateUtil.getUTCDate using its epoch
        // milliseconds before the comparison.
        if (dateRange != null) {
            if (convertToUTC)
                realmQuery.greaterThanOrEqualTo(isCreatedDate ? "created_date" : "receipt_date", DateUtil.getUTCDate(dateRange.getFrom().getTime()))
                        .lessThanOrEqualTo(isCreatedDate ? "created_date" : "receipt_date", DateUtil.getUTCDate(dateRange.getTo().getTime()));
            else {
                realmQuery.greaterThanOrEqualTo(isCreatedDate ? "created_date" : "receipt_date", dateRange.getFrom())
                        .lessThanOrEqualTo(isCreatedDate ? "created_date" : "receipt_date", dateRange.getTo());
            }
        }

        if (filter != null) {
            Set<String> set;
            for (String key : filter.keySet()) {
                set = filter.get(key);
                // A key whose set is empty adds no condition, which has the same effect as leaving
                // the key out.
                if (set.size() == 0) continue;
                // Type values arrive as the getValue strings from getFilterMap and are parsed back
                // to Integer for in(). A value that is not an integer throws
                // NumberFormatException.
                if (key.equals("type")) {
                    Set<Integer> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Integer.parseInt(v));
                    }
                    realmQuery = realmQuery.in(key, tmp.toArray(new Integer[tmp.size()]));
                } else if (key.equals("category")) {
                    // A value is either "categoryId" or "categoryId->subCategoryId", and both
                    // parts must parse as integers. The values are ORed: a receipt matches any.
                    realmQuery.beginGroup();
                    // The counter inserts or() before every alternative except the first. For
                    // {"3", "5->2"} the group becomes (category_id = 3) OR (category_id = 5 AND
                    // sub_category_id = 2).
                    int n = 0;
                    for (String value : set) {
                        if (n++ > 0) realmQuery.or();
                        String[] tmp = value.split("->");
                        if (tmp.length == 1) {
                            realmQuery.beginGroup().equalTo("category_id", Integer.parseInt(tmp[0])).endGroup();
                        } else {
                            realmQuery.beginGroup().equalTo("category_id", Integer.parseInt(tmp[0]))
                                    .equalTo("sub_category_id", Integer.parseInt(tmp[1])).endGroup();
                        }
                    }
                    realmQuery.endGroup();
                } else if (key.equals("bill")) {
                    // Values are parsed with Boolean.parseBoolean, so anything other than "true",
                    // ignoring case, becomes false. {"true", "false"} therefore accepts both.
                    Set<Boolean> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Boolean.parseBoolean(v));
                    }
                    realmQuery = realmQuery.in(key, tmp.toArray(new Boolean[tmp.size()]));
                } else if (key.equals("split")) {
                    // Only one boolean takes effect: the value met last in the set's iteration,
                    // which is the only value when the set holds one. True keeps receipts with
                    // type != 4 and a non-null ref_receipt_id, and false keeps every receipt that
                    // does not meet both of those conditions.
                    boolean isSplit = false;
                    for (String value : set) {
                        isSplit = Boolean.parseBoolean(value);
                    }
                    if (isSplit) {
                        realmQuery.notEqualTo("type", 4).isNotNull("ref_receipt_id");
                    } else {
                        realmQuery.not().beginGroup()
                                .notEqualTo("type", 4).isNotNull("ref_receipt_id").endGroup();
                    }
                } else if (key.equals("scanned")) {
                    Set<Boolean> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Boolean.parseBoolean(v));
                    }
                    realmQuery = realmQuery.in(key, tmp.toArray(new Boolean[tmp.size()]));
                } else if (key.equals("withReturn")) {
                    Set<Boolean> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Boolean.parseBoolean(v));
                    }
                    // The filter key withReturn is mapped to the field returns here, and business
                    // below is mapped to for_business. The other boolean keys use their own name
                    // as the field.
                    realmQuery = realmQuery.in("returns", tmp.toArray(new Boolean[tmp.size()]));
                } else if (key.equals("verified")) {
                    Set<Boolean> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Boolean.parseBoolean(v));
                    }
                    realmQuery = realmQuery.in("verified", tmp.toArray(new Boolean[tmp.size()]));
                } else if (key.equals("business")) {
                    Set<Boolean> tmp = new HashSet<>();
                    for (String v : set) {
                        tmp.add(Boolean.parseBoolean(v));
                    }
                    realmQuery = realmQuery.in("for_business", tmp.toArray(new Boolean[tmp.size()]));
                } else {
                    // account_id values are parsed to Integer. Remaining keys such as merchant,
                    // tags and status are matched as whole strings with in(), so a tags value must
                    // equal the stored tags text exactly.
                    if (key.equals("account_id")) {
                        Set<Integer> tmp = new HashSet<>();
                        for (String v : set) {
                            tmp.add(Integer.parseInt(v));
                        }
                        realmQuery = realmQuery.in(key, tmp.toArray(new Integer[tmp.size()]));
                    } else
                        realmQuery = realmQuery.in(key, set.toArray(new String[set.size()]));
                }
            }
        }

        // Unless showAll is set, receipts with status Split or Deleted are dropped. Totals and
        // attachment listings use this default.
        if (!showAll) {
            realmQuery.notEqualTo("status", Status.Split.statusName);
            realmQuery.notEqualTo("status", Status.Deleted.statusName);
        }
        return realmQuery;
    }

    /**
     * A missing id still commits an empty transaction and changes nothing.
     */
    public static void removeReceipt(String receiptId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Receipt receipt = realm.where(Receipt.class).equalTo("id", receiptId).findFirst();
        if (receipt != null)
            receipt.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void removeAttachment(String attachmentName) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Attachment attachment = realm.where(Attachment.class).equalTo("attachmentName", attachmentName).findFirst();
        if (attachment != null)
            attachment.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /* CONFIG UTILS */

    public static String getConfigContentByName(String configName) {
        // Builds the JSON text for a named config by substring test. The checks run in order, so a
        // name containing both "accounts" and "categories" gets the accounts output. A name
        // matching none returns null.
        String config = null;
        Realm realm = Realm.getDefaultInstance();
        if (configName.contains("accounts")) {
            JsonObject jsonObject = new JsonObject();
            // Every object-form config written here carries db_ver "4.0" next to its list and
            // defaults.
            jsonObject.add("db_ver", GsonFactory.gson.toJsonTree("4.0"));
            jsonObject.add("default_account_id", GsonFactory.gson.toJsonTree(AccountSetting.getDefaultAccount()));

            jsonObject.add("accounts", GsonFactory.gson.toJsonTree(getAccountList()));
            config = jsonObject.toString();
        } else if (configName.contains("categories")) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("db_ver", GsonFactory.gson.toJsonTree("4.0"));

            // Each default is a (category id, sub-category id) pair written as two separate
            // fields. The sub-category part may be null, which Gson writes as JSON null.
            Pair<Integer, Integer> defaultCategoryIncome = AccountSetting.getDefaultCategoryIncome();
            Pair<Integer, Integer> defaultCategoryExpense = AccountSetting.getDefaultCategoryExpense();

            jsonObject.add("default_income_category_id", GsonFactory.gson.toJsonTree(defaultCategoryIncome.first));
            jsonObject.add("default_income_sub_category_id", GsonFactory.gson.toJsonTree(defaultCategoryIncome.second));
            jsonObject.add("default_expense_category_id", GsonFactory.gson.toJsonTree(defaultCategoryExpense.first));
            jsonObject.add("default_expense_sub_category_id", GsonFactory.gson.toJsonTree(defaultCategoryExpense.second));

            // Uses the upload-filtered list, so categories and sub-categories with non-positive
            // ids do not appear in the exported config.
            jsonObject.add("categories", getCategoryListForUpload());
            config = jsonObject.toString();
        } else if (configName.contains("currencies")) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("db_ver", GsonFactory.gson.toJsonTree("4.0"));
            jsonObject.add("default_currency_code", GsonFactory.gson.toJsonTree(AccountSetting.getMainCurrency()));

            jsonObject.add("currencies", GsonFactory.gson.toJsonTree(getCurrencyList()));
            config = jsonObject.toString();
        } else if (configName.contains("tags")) {
            // Tags are exported as a bare JSON array, without db_ver or defaults, and budgets as
            // an empty array.
            List<Tag> tags = new ArrayList<>(realm.copyFromRealm(realm.where(Tag.class).findAll()));
            config = GsonFactory.gson.toJson(tags);
        } else if (configName.contains("budgets")) {
            config = "[]";
        }
        realm.close();
        return config;
    }

    /**
     * Upserts the parsed tags without clearing the table first, so stored tags absent from the
     * JSON remain. updateTag(List) replaces the whole table instead.
     */
    public static void updateTag(String tagJsonString) {
        Type listType = new TypeToken<ArrayList<Tag>>() {
        }.getType();
        ArrayList<Tag> tags = GsonFactory.gson.fromJson(tagJsonString, listType);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Tag tag : tags) {
            realm.copyToRealmOrUpdate(tag);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Clearing and inserting run as two separate transactions, so the tag table is briefly empty
     * between them. The same pattern is used by updateMerchant and updateAccount(List).
     */
    public static void updateTag(List<Tag> tags) {
        cleanTag();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Tag tag : tags) {
            realm.copyToRealmOrUpdate(tag);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void cleanTag() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Tag.class);
        realm.commitTransaction();
        realm.close();
    }

    public static void updateMerchant(List<Merchant> merchants) {
        cleanMerchant();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Merchant merchant : merchants) {
            realm.copyToRealmOrUpdate(merchant);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void cleanMerchant() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Merchant.class);
        realm.commitTransaction();
        realm.close();
    }

    public static void updateAccount(List<Account> accounts) {
        cleanAccount();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Account account : accounts) {
            realm.copyToRealmOrUpdate(account);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void cleanAccount() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Account.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Applies a downloaded category list. First, receipts whose category or sub-category name
     * changed get their category text rewritten, while the old rows still exist. Then
     * server-numbered rows are cleared and the new list is written, merged with any local
     * sub-categories that survived the clear.
     */
    public static void updateCategories(List<Category> categories) {
        for (Category category : categories) {
            // Categories not yet stored are skipped in this pass, since there are no receipts with
            // an old name to rewrite.
            Category storedCategory = RealmUtils.getCategoryById(category.getId());
            if (storedCategory == null)
                continue;

            if (!category.getName().equals(storedCategory.getName())) {
                updateCategoryForAllReceipt(category, null);
            }

            if (CollectionUtils.isEmpty(category.getSub_categories()))
                continue;
            for (SubCategory subCategory : category.getSub_categories()) {
                SubCategory storedSubCategory = storedCategory.getSubCategory(subCategory.getId());
                if (storedSubCategory == null)
                    continue;
                if (!subCategory.getName().equals(storedSubCategory.getName())) {
                    updateCategoryForAllReceipt(category, subCategory);
                }
            }
        }

        // This must run after the rename pass, because updateCategoryForAllReceipt looks up
        // sub-categories in the stored copy, which the clean-up removes.
        cleanCategories();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Category category : categories) {

            // After cleanCategories, a stored copy remains only for categories with id <= 0 or
            // those that kept a sub-category with id <= 0.
            Category storedCategory = RealmUtils.getCategoryById(category.getId());
            if (storedCategory != null) {
                // Stored sub-categories go in first and incoming ones overwrite them by id. Stored
                // [1:"A", -1:"Local"] with incoming [1:"A2", 2:"B"] gives 1:"A2", -1:"Local" and
                // 2:"B", in HashMap order.
                HashMap<Integer, SubCategory> map = new HashMap<>();
                if (!CollectionUtils.isEmpty(storedCategory.getSub_categories())) {
                    for (SubCategory sc : storedCategory.getSub_categories()) {
                        map.put(sc.getId(), sc);
                    }
                }

                if (!CollectionUtils.isEmpty(category.getSub_categories())) {
                    for (SubCategory sc : category.getSub_categories()) {
                        map.put(sc.getId(), sc);
                    }
                }

                Collection<SubCategory> listSubCategory = map.values();
                category.setSub_categories(new RealmList<>(listSubCategory.toArray(new SubCategory[listSubCategory.size()])));
            }
            realm.copyToRealmOrUpdate(category);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deletes server-side category data, meaning ids > 0, while keeping local ids <= 0. Categories
     * with non-positive ids are left untouched. Within a positive category, positive
     * sub-categories are deleted, and the category row itself is kept if any of its sub-categories
     * has a non-positive id.
     */
    public static void cleanCategories() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<Category> realmResults = realm.where(Category.class).sort("order").findAll();
        // Iterates backwards over the live results so that deleting rows does not skip entries
        // still to be visited.
        for (int i = realmResults.size() - 1; i >= 0; i--) {
            Category category = realmResults.get(i);
            if (category.getId() <= 0) continue;
            boolean deleteCategory = true;
            for (int j = category.getSub_categories().size() - 1; j >= 0; j--) {
                SubCategory subCategory = category.getSub_categories().get(j);
                if (subCategory.getId() > 0)
                    subCategory.deleteFromRealm();
                else
                    deleteCategory = false;
            }
            if (deleteCategory)
                category.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Accepts two formats. Text starting with "{" is an object holding "categories" and the
     * default ids. Anything else is parsed as a bare array, where ids are assigned here and the
     * defaults are derived from the types.
     */
    public static void updateCategories(String categoryJsonString) {
        JsonObject jsonObject = null;
        List<Category> categories = null;
        Integer defaultCategoryIncome = 0;
        Integer defaultCategoryExpense = 0;
        Integer defaultSubCategoryExpense = null;
        if (categoryJsonString.startsWith("{")) {
            jsonObject = GsonFactory.gson.fromJson(categoryJsonString, JsonObject.class);
            categories = GsonFactory.gson.fromJson(jsonObject.get("categories"), new TypeToken<ArrayList<Category>>() {
            }.getType());
        } else {
            // Array form: categories get ids 1, 2, 3… in array order, and sub-category ids restart
            // at 1 within each category. Categories [expense, income, expense] become ids 1, 2, 3,
            // with the default expense 1 and the default income 2.
            JsonArray jsonArray = GsonFactory.gson.fromJson(categoryJsonString, JsonArray.class);
            int id = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject categoryJsonObject = jsonArray.get(i).getAsJsonObject();
                categoryJsonObject.add("id", GsonFactory.gson.toJsonTree(++id));

                // Only the first category of type 1 becomes the default expense, and only the
                // first of type 2 the default income. A missing type leaves its default at 0.
                if (defaultCategoryExpense == 0 && categoryJsonObject.get("type").getAsInt() == 1) {
                    defaultCategoryExpense = id;
                }

                if (defaultCategoryIncome == 0 && categoryJsonObject.get("type").getAsInt() == 2) {
                    defaultCategoryIncome = id;
                }

                if (!categoryJsonObject.has("sub_categories"))
                    continue;
                JsonArray subCategories = categoryJsonObject.get("sub_categories").getAsJsonArray();
                int subId = 1;
                for (int j = 0; j < subCategories.size(); j++) {
                    JsonObject subCategoryObject = subCategories.get(j).getAsJsonObject();
                    subCategoryObject.add("id", GsonFactory.gson.toJsonTree(subId++));
                }
            }

            categories = GsonFactory.gson.fromJson(jsonArray, new TypeToken<ArrayList<Category>>() {
            }.getType());
        }

        updateCategories(categories);
        // Object form reads the defaults from the JSON after the categories are stored. The
        // default expense sub-category is set only here, and a missing or JSON null field sets it
        // to null.
        if (jsonObject != null) {
            defaultCategoryIncome = jsonObject.get("default_income_category_id").getAsInt();
            defaultCategoryExpense = jsonObject.get("default_expense_category_id").getAsInt();
            JsonElement subCategoryExpense = jsonObject.get("default_expense_sub_category_id");
            if (subCategoryExpense != null && !subCategoryExpense.isJsonNull())
                defaultSubCategoryExpense = subCategoryExpense.getAsInt();
            AccountSetting.setDefaultCategoryIncome(defaultCategoryIncome);
            AccountSetting.setDefaultCategoryExpense(defaultCategoryExpense);
            AccountSetting.setDefaultSubCategoryExpense(defaultSubCategoryExpense);
        } else {
            AccountSetting.setDefaultCategoryIncome(defaultCategoryIncome);
            AccountSetting.setDefaultCategoryExpense(defaultCategoryExpense);
        }
    }

    /**
     * Imports accounts from the object form (with "accounts" and "default_account_id") or from a
     * bare array. Each account is upserted on its own, and stored accounts absent from the input
     * are kept.
     */
    public static void updateAccount(String accountJsonString) {
        JsonObject jsonObject = null;
        List<Account> accounts = null;
        Integer defaultAccount = 0;
        if (accountJsonString.startsWith("{")) {
            // The textual replace turns numeric status_reminder values 1 and 0 into JSON booleans
            // before parsing, so Gson can map them to a boolean field. Other numbers are left as
            // they are.
            accountJsonString = accountJsonString.replaceAll("\"status_reminder\":1", "\"status_reminder\":true");
            accountJsonString = accountJsonString.replaceAll("\"status_reminder\":0", "\"status_reminder\":false");
            jsonObject = GsonFactory.gson.fromJson(accountJsonString, JsonObject.class);

            accounts = GsonFactory.gson.fromJson(jsonObject.get("accounts"), new TypeToken<ArrayList<Account>>() {
            }.getType());
        } else {
            JsonArray jsonArray = GsonFactory.gson.fromJson(accountJsonString, JsonArray.class);
            // Array form: ids 1, 2, 3… follow array order, status_reminder 0 becomes false and any
            // other integer true, and the first account (id 1) becomes the default. An empty array
            // leaves the default at 0.
            int id = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject accountJsonObject = jsonArray.get(i).getAsJsonObject();
                accountJsonObject.add("id", GsonFactory.gson.toJsonTree(++id));

                accountJsonObject.add("status_reminder",
                        GsonFactory.gson.toJsonTree(accountJsonObject.get("status_reminder").getAsInt() == 0 ? false : true));

                if (defaultAccount == 0)
                    defaultAccount = id;
            }

            accounts = GsonFactory.gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Account>>() {
            }.getType());
        }

        for (Account account : accounts) {
            RealmUtils.addOrUpdate(account);
        }

        if (jsonObject != null) {
            defaultAccount = jsonObject.get("default_account_id").getAsInt();
            AccountSetting.setDefaultAccountId(defaultAccount);
        } else {
            AccountSetting.setDefaultAccountId(defaultAccount);
        }
    }

    /**
     * Upserts every currency from the object form (with "currencies" and "default_currency_code")
     * or from a bare array. The bare array form sets the main currency to "USD".
     */
    public static void updateCurrency(String currencyJsonString) {
        JsonObject jsonObject = null;
        List<Currency> currencies = null;
        if (currencyJsonString.startsWith("{")) {
            jsonObject = GsonFactory.gson.fromJson(currencyJsonString, JsonObject.class);
            currencies = GsonFactory.gson.fromJson(jsonObject.get("currencies"), new TypeToken<ArrayList<Currency>>() {
            }.getType());
        } else {
            currencies = GsonFactory.gson.fromJson(currencyJsonString, new TypeToken<ArrayList<Currency>>() {
            }.getType());
        }
        for (Currency currency : currencies) {
            RealmUtils.addOrUpdate(currency);
        }

        if (jsonObject == null) {
            String mainCurrencyCode = "USD";
            AccountSetting.setMainCurrency(mainCurrencyCode);
        } else {
            String mainCurrencyCode = jsonObject.get("default_currency_code").getAsString();
            AccountSetting.setMainCurrency(mainCurrencyCode);
        }
    }

    /**
     * Copies the account's current name into the account text of receipts that reference it by
     * account_id, and into account1 for those referencing it by account1_id. All the writes happen
     * in one transaction.
     */
    public static void updateAccountForAllReceipt(Account account) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<Receipt> receiptList = realm.copyFromRealm(realm.where(Receipt.class).equalTo("account_id", account.getId()).findAll());
        for (Receipt receipt : receiptList) {
            receipt.setAccount(account.getName());
            realm.copyToRealmOrUpdate(receipt);
        }

        List<Receipt> receiptList1 = realm.copyFromRealm(realm.where(Receipt.class).equalTo("account1_id", account.getId()).findAll());
        for (Receipt receipt : receiptList1) {
            receipt.setAccount1(account.getName());
            realm.copyToRealmOrUpdate(receipt);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Rewrites the category text on receipts of this category, or only on those of the given
     * sub-category. With no sub-category given, each receipt's own sub-category is looked up by id
     * within the stored copy of this category.
     */
    public static void updateCategoryForAllReceipt(@NonNull Category category, SubCategory subCategory) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery query = realm.where(Receipt.class).equalTo("category_id", category.getId());
        if (subCategory != null) query.equalTo("sub_category_id", subCategory.getId());
        List<Receipt> receiptList = realm.copyFromRealm(query.findAll());
        // The stored copy is read before updateCategories clears categories, so it still holds the
        // old sub-categories used to resolve each receipt's sub_category_id.
        Category storedCategory = getCategoryById(category.getId());
        for (Receipt receipt : receiptList) {
            SubCategory receiptSubCategory = subCategory;
            // When a receipt's sub-category cannot be resolved, only the category name is written,
            // with a null sub-category part.
            if (receiptSubCategory == null && receipt.getSub_category_id() != null && storedCategory != null) receiptSubCategory = storedCategory.getSubCategory(receipt.getSub_category_id());
            if (receiptSubCategory != null)
                receipt.setCategoryString(category, receiptSubCategory);
            else
                receipt.setCategoryStringByString(category.getName(), null);
            realm.copyToRealmOrUpdate(receipt);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static <E extends RealmObject> E findFirst(Class<E> clazz) {
        return findFirst(clazz, null);
    }

    /**
     * The optional callback can add conditions to the query before findFirst. The result is
     * detached before try-with-resources closes the instance, and the cast to E is unchecked.
     */
    public static <E extends RealmObject> E findFirst(Class<E> clazz, OnQuerySearch<E> onQuerySearch) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<E> query = realm.where(clazz);
            RealmObject rs = onQuerySearch != null ? onQuerySearch.onQuery(query).findFirst() : query.findFirst();
            if (rs != null)
                rs = realm.copyFromRealm(rs);
            return (E) rs;
        }
    }

    /**
     * Realm deleteFromRealm does not cascade, so the category's linked SubCategory rows stay
     * stored after this removal.
     */
    public static void removeCategory(int category_id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Category category = realm.where(Category.class).equalTo("id", category_id).findFirst();
        if (category != null)
            category.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Removes only the link from the category's list. The SubCategory row itself is not deleted.
     * Ids are read from a detached copy of each entry, and the loop stops at the first match, so
     * only one entry is unlinked even if ids repeat.
     */
    public static void removeSubCategory(int category_id, int subCategoryId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Category category = realm.where(Category.class).equalTo("id", category_id).findFirst();
        if (category != null) {
            RealmList<SubCategory> subCategories = category.getSub_categories();
            for (SubCategory subCategory : subCategories) {
                if (realm.copyFromRealm(subCategory).getId() == subCategoryId) {
                    subCategories.remove(subCategory);
                    break;
                }
            }
            realm.copyToRealmOrUpdate(category);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void removeAccount(int account_id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Account account = realm.where(Account.class).equalTo("id", account_id).findFirst();
        if (account != null)
            account.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void removeAccount(String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Account account = realm.where(Account.class).equalTo("name", name).findFirst();
        if (account != null)
            account.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void removeTag(String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Tag tag = realm.where(Tag.class).equalTo("name", name).findFirst();
        if (tag != null)
            tag.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }


    public static void removeMerchant(String merchant) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Merchant merchant1 = realm.where(Merchant.class).equalTo("merchant", merchant).findFirst();
        if (merchant1 != null)
            merchant1.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * All currencies sorted by code ascending, as used in the currencies config export.
     */
    public static List<Currency> getCurrencyList() {
        Realm realm = Realm.getDefaultInstance();
        List<Currency> list = realm.copyFromRealm(realm.where(Currency.class).findAll().sort("code", Sort.ASCENDING));
        realm.close();
        return list;
    }

    /**
     * Lookup by currency code. Returns null for an unknown code, which getTotalAmount and getRate
     * rely on to fall back to a rate of 1.
     */
    public static Currency getCurrencyById(String code) {
        Currency currency = null;
        Realm realm = Realm.getDefaultInstance();
        currency = realm.where(Currency.class).equalTo("code", code).findFirst();
        if (currency != null)
            currency = realm.copyFromRealm(currency);
        realm.close();
        return currency;
    }

    /**
     * Null input is ignored. Each call is its own transaction, so loops over this method commit
     * once per object.
     */
    public static void addOrUpdate(RealmObject realmObject) {
        if (realmObject == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmObject);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Stores a new local account with an id one below the smallest stored id, or -1 when there are
     * none, and uses that id as the order too. The query instance is closed before addOrUpdate
     * opens its own.
     */
    public static void addAccount(String name, String starting_balance, String debt, int status_reminder, String currency) {
        Realm realm = Realm.getDefaultInstance();
        Account firstAccout = realm.where(Account.class).sort("id", Sort.ASCENDING).findFirst();
        int nextId = -1;
        if (firstAccout != null) {
            nextId = firstAccout.getId() - 1;
        }
        Account account = new Account(nextId, name, starting_balance, nextId, debt, status_reminder, currency, false, null, false);
        realm.close();
        RealmUtils.addOrUpdate(account);
    }

    /**
     * Builds, but does not store, an account with id = largest id + 1 and order = largest order +
     * 1, both 1 when there are no accounts. With ids {-2, 1, 4} and orders {1, 3}, this gives id 5
     * and order 4. The caller must save it.
     */
    public static Account createAccount(String name, String starting_balance, String debt, int status_reminder, String currency) {
        Realm realm = Realm.getDefaultInstance();
        Account lastAccount = realm.where(Account.class).sort("id", Sort.DESCENDING).findFirst();
        Account lastAccountOrder = realm.where(Account.class).sort("order", Sort.DESCENDING).findFirst();

        int nextId = 1;
        int orderId = 1;
        if (lastAccount != null) {
            nextId = lastAccount.getId() + 1;
        }

        if (lastAccountOrder != null) {
            orderId = lastAccountOrder.getOrder() + 1;
        }
        realm.close();
        return new Account(nextId, name, starting_balance, orderId, debt, status_reminder, currency, false, null, false);
    }

    public static List<SyncItem> listSyncItems() {
        Realm realm = Realm.getDefaultInstance();
        List<SyncItem> syncList = realm.copyFromRealm(realm.where(SyncItem.class).findAll());
        realm.close();
        return syncList;
    }

    /**
     * Loads every item sorted by priority descending and returns the first, or null when the queue
     * is empty.
     */
    public static SyncItem getFirstSyncItem() {
        Realm realm = Realm.getDefaultInstance();
        List<SyncItem> syncList = realm.copyFromRealm(realm.where(SyncItem.class)
                .sort("priority", Sort.DESCENDING).findAll());
        realm.close();
        return syncList.size() == 0 ? null : syncList.get(0);
    }

    public static void removeSyncItem(String id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        SyncItem item = realm.where(SyncItem.class).equalTo("id", id).findFirst();
        if (item != null)
            item.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static <E extends RealmObject> void save(E obj) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(obj);
            realm.commitTransaction();
        }
    }

    /**
     * Only checks existence. Unlike getAccountByName, it never creates an account.
     */
    public static Boolean checkAccountByName(String name) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).equalTo("name", name).findFirst();
        boolean exists = account != null;
        realm.close();
        return exists;
    }

    public static <E extends RealmObject> void deleteAll(Class<E> clazz) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.delete(clazz);
            realm.commitTransaction();
        }
    }

    /**
     * Takes one id from the stored pool of pre-generated file ids and deletes it in the same
     * transaction, returning null if the pool is empty. When 500 or fewer ids remain,
     * GoogleDriveUtils.getGeneratedId is started on an io thread. The refill runs asynchronously,
     * so this call still sees the old count.
     */
    public static String getFileId() {
        String result = null;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<GoogleDriveFileId> list = realm.where(GoogleDriveFileId.class).findAll();
        int size = list.size();
        if (size <= 500)
            Observable.just(true).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                    .subscribe(o -> GoogleDriveUtils.getGeneratedId());
        if (size != 0) {
            GoogleDriveFileId driveFileId = list.get(0);
            if (driveFileId != null) {
                result = driveFileId.getId();
                driveFileId.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
        return result;
    }

    public static <E extends RealmObject> List<E> getList(Class<E> clazz) {
        Realm realm = Realm.getDefaultInstance();
        List<E> rs = realm.copyFromRealm(realm.where(clazz).findAll());
        realm.close();
        return rs;
    }

    /**
     * For every folder whose name is an attachment or receipt folder name, adds one second to its
     * last modified date and stores it. It then opens FullSyncProgressActivity and queues a
     * FULL_SYNC item. The stored dates are updated before the sync item is queued.
     */
    public static void forceUpdateAllFolder(Activity activity){
        Realm realm = Realm.getDefaultInstance();
        List<TorrorelFolder> list = realm.copyFromRealm(realm.where(TorrorelFolder.class)
                .findAll());
        realm.close();

        for (TorrorelFolder f : list) {
            if (UIUtil.isAttachmentFolder(f.getName()) || UIUtil.isReceiptFolder(f.getName())) {
                f.addOneSecToLastModifiedDate();
                RealmUtils.addOrUpdate(f);
            }
        }

        activity.startActivity(new Intent(activity, FullSyncProgressActivity.class));
        SyncMachine.getInstance().add(new SyncItem(SyncAction.FULL_SYNC.name(), SyncAction.FULL_SYNC));
    }

    /**
     * Callback for findFirst that receives the base query for a class and returns it with extra
     * conditions added.
     */
    public interface OnQuerySearch<E extends RealmObject> {
        RealmQuery<E> onQuery(RealmQuery<E> query);
    }

}
