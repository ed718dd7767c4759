/*
 * Realm record of a category, keyed by an int id, holding its sub categories, color, order and
 * disabled flag. It also serves as a selection-list item and is Parcelable so it can be passed
 * between Android components. getSub_categories stamps each child with this category's id and
 * sorts the list before returning it. getSubCategoryByName may create a disabled placeholder child
 * and save the whole category through RealmUtils. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.torrorel.app4android.pojos.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Category extends RealmObject implements SelectionActivityItem, Parcelable {

  @PrimaryKey
  @Expose
  private int id;
  @Expose
  private String name;
  @Expose
  private int type;
  @Expose
  private int order;
  @Expose
  private String color;
  @Expose
  private RealmList<SubCategory> sub_categories;
  @Expose
  private boolean disabled;

  public Category() {
  }

  public Category(int id, String name, int type, int order, String color, boolean disable, RealmList<SubCategory> subCategories) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.order = order;
    this.color = color;
    this.disabled = disable;
    this.sub_categories = subCategories;
  }

  /**
   * Reads id, name, type, order, color, the disabled byte and then the sub category list,
   * mirroring writeToParcel.
   */
  protected Category(Parcel in) {
    id = in.readInt();
    name = in.readString();
    type = in.readInt();
    order = in.readInt();
    color = in.readString();
    disabled = in.readByte() != 0;
    sub_categories = new RealmList<SubCategory>();
    // When a null list was written this returns null. The guard leaves an empty RealmList, so an
    // unparcelled category never has null sub_categories.
    ArrayList<SubCategory> parceled = in.createTypedArrayList(SubCategory.CREATOR);
    if (parceled != null) {
      sub_categories.addAll(parceled);
    }
  }

  public static final Creator<Category> CREATOR = new Creator<Category>() {
    @Override
    public Category createFromParcel(Parcel in) {
      return new Category(in);
    }

    @Override
    public Category[] newArray(int size) {
      return new Category[size];
    }
  };

  public void setId(int id) {
    this.id = id;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  /**
   * Changes the list in place on every call: it sets each child's parent id, then sorts twice.
   * Collections.sort is stable, so the second sort puts disabled children first while keeping
   * order-by-order inside each group. For example, A(order 1, enabled), B(2, disabled) and C(3,
   * disabled) end up as B, C, A.
   */
  public RealmList<SubCategory> getSub_categories() {
    if (sub_categories == null) {
      return null;
    }
    for (SubCategory subCategory : sub_categories) {
      subCategory.setParentId(id);
    }
    Collections.sort(sub_categories, new Comparator<SubCategory>() {
      @Override
      public int compare(SubCategory lhs, SubCategory rhs) {
        return Integer.compare(lhs.getOrder(), rhs.getOrder());
      }
    });
    Collections.sort(sub_categories, new Comparator<SubCategory>() {
      @Override
      public int compare(SubCategory lhs, SubCategory rhs) {
        return Boolean.compare(rhs.isDisable(), lhs.isDisable());
      }
    });

    return sub_categories;
  }

  public void setSub_categories(RealmList<SubCategory> sub_categories) {
    this.sub_categories = sub_categories;
  }

  /**
   * Linear search by id; returns null when no child matches.
   */
  public SubCategory getSubCategory(int id) {
    for (SubCategory category : sub_categories) {
      if (category.getId() == id) {
        return category;
      }
    }
    return null;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  /* Returns the sub category with the given name; if none exists, a disabled one
  with a negative id is added and saved.
   */
  public SubCategory getSubCategoryByName(String name) {
    // Tracks the smallest child id seen while searching by name; an exact, case-sensitive name
    // match returns at once.
    int id = Integer.MAX_VALUE;
    for (SubCategory category : sub_categories) {
      if (category.getId() < id) {
        id = category.getId();
      }
      if (category.getName().equals(name)) {
        return category;
      }
    }
    // The new id is one below the smallest existing id, capped at -1. Ids 5 and 8 give 4, which is
    // capped to -1; ids 3 and -1 give -2; an empty list gives MAX_VALUE - 1, which is capped to
    // -1.
    id -= 1;
    if (id > -1) {
      id = -1;
    }

    // The computed id is passed both as the first and third argument, and the child is created
    // disabled.
    SubCategory subCategory = new SubCategory(id, name, id, true);
    sub_categories.add(subCategory);

    // Saves the category together with its newly added child.
    RealmUtils.addOrUpdate(this);

    return subCategory;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public int getId() {
    return id;
  }

  @Override
  public String getShowText() {
    return name;
  }

  /**
   * The value text is the id as a decimal string, for example "7".
   */
  @Override
  public String getValueText() {
    return String.valueOf(id);
  }

  @Override
  public boolean hasIcon() {
    return false;
  }

  @Override
  public int getShowIcon() {
    return 0;
  }

  @Override
  public boolean hasColor() {
    return true;
  }

  /**
   * Converts the stored color string to an int through UIUtil on each call.
   */
  @Override
  public int getShowColor() {
    return UIUtil.getColorByRgb(color);
  }

  /**
   * Reports the same flag as isDisabled, for the selection interface.
   */
  @Override
  public boolean isDisable() {
    return disabled;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeInt(type);
    dest.writeInt(order);
    dest.writeString(color);
    dest.writeByte((byte) (disabled ? 1 : 0));
    // Written last, so the Parcel constructor must read it last.
    dest.writeTypedList(sub_categories);
  }
}
