/*
 * Stores a merchant as a Realm row keyed by its name, with an account id, coordinates and a chosen
 * category, and presents it as an item in a selection list. setCategory sets categoryId and
 * subCategoryId and also builds the two derived strings categoryComboId and category from them.
 * The plain setters each change one field alone.
 */
package com.torrorel.app4android.pojos.realm;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.services.RealmUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressLint("ParcelCreator")
public class Merchant extends RealmObject implements SelectionActivityItem, Parcelable {
    /**
     * Because the name is the primary key, it must be unique among stored merchants. The same name
     * is also returned as both the shown text and the value text.
     */
    @PrimaryKey
    private String merchant;
    private Integer categoryId;
    private Integer subCategoryId;
    private Integer categoryType;
    private int idMerchant;
    private String frAccount;
    private String frTag;
    private double latitude;
    private double longitude;
    private Integer account_id;
    private String categoryComboId;//categoryId->subCategoryId
    private String category;//Category name->subCategory name

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public Integer getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Leaves every category field null until setCategory or the single-field setters fill them.
     */
    public Merchant(double latitude, double longitude, String frAccount, String frTag, String merchant, Integer account_id) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.frAccount = frAccount;
        this.frTag = frTag;
        this.merchant = merchant;
        this.account_id = account_id;
    }

    /**
     * Realm builds managed instances through this no-argument constructor.
     */
    public Merchant() {
    }

    public Merchant(String name) {
        this.merchant = name;
    }

    /**
     * Looks up the category by pair.first and builds the name and id strings together. For a pair
     * (3, 7) whose category is named Food and whose subcategory 7 is Lunch, categoryComboId
     * becomes "3->7" and category becomes "Food->Lunch". When pair.second is null, or the category
     * has no subcategory 7, both strings stop at the category, giving "3" and "Food", while
     * subCategoryId still holds pair.second.
     */
    public void setCategory(Pair<Integer, Integer> pair) {
        categoryId = pair.first;
        subCategoryId = pair.second;
        StringBuffer stringBufferId = new StringBuffer();
        StringBuffer stringBuffer = new StringBuffer();
        // The result is used without a null check, so pair.first must name a category that
        // getCategoryById can find.
        Category category = RealmUtils.getCategoryById(pair.first);
        stringBuffer.append(category.getName());
        stringBufferId.append(pair.first);
        if (pair.second != null) {
            SubCategory subCategory = category.getSubCategory(pair.second);
            if (subCategory != null) {
                stringBuffer.append("->").append(subCategory.getName());
                stringBufferId.append("->").append(pair.second);
            }
        }
        categoryComboId = stringBufferId.toString();
        this.category = stringBuffer.toString();
    }


    public String getCategoryComboId() {
        return categoryComboId;
    }

    /**
     * Changes only the id string; categoryId, subCategoryId and the category name are left as they
     * were.
     */
    public void setCategoryComboId(String categoryComboId) {
        this.categoryComboId = categoryComboId;
    }

    public String getCategory() {
        return category;
    }

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    /**
     * The shown text and the value text are both the primary-key name.
     */
    @Override
    public String getShowText() {
        return merchant;
    }

    @Override
    public String getValueText() {
        return merchant;
    }

    @Override
    public int getShowIcon() {
        return 0;
    }

    @Override
    public boolean hasIcon() {
        return false;
    }

    @Override
    public int getShowColor() {
        return 0;
    }

    @Override
    public boolean hasColor() {
        return true;
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    public String getMerchant() {
        return merchant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
