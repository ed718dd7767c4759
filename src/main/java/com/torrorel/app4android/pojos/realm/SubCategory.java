/*
 * Holds one subcategory as a Realm row that Gson can serialise, that Android components can pass
 * as a Parcelable, and that can be offered as a selection item. The parent category id is not
 * stored; it lives only in memory and stays 0 until setParentId is called.
 */
package com.torrorel.app4android.pojos.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class SubCategory extends RealmObject implements SelectionActivityItem, Parcelable {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int order;
    @Ignore
    private transient int parentId;
    private boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public SubCategory() {
    }

    public SubCategory(int id, String name, int order, boolean disabled) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.disabled = disabled;
    }

    /**
     * Reads id, name, order and parentId in the same order writeToParcel writes them, so a change
     * to either side must be matched on the other.
     */
    protected SubCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        order = in.readInt();
        parentId = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getShowText() {
        return name;
    }

    /**
     * For parentId 3 and id 7 this returns "3->7", the same form Merchant.setCategory builds for
     * categoryComboId.
     */
    @Override
    public String getValueText() {
        return parentId + "->" + id;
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
        return false;
    }

    /**
     * Reports the stored disabled flag, so a disabled subcategory is shown as a disabled item.
     */
    @Override
    public boolean isDisable() {
        return disabled;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getOrder() {
        return order;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeInt(parentId);
    }
}
