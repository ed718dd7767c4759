/*
 * Stores a tag as a Realm row whose primary key is its name. It is shown as a selection item whose
 * displayed text and value text are both that name.
 */
package com.torrorel.app4android.pojos.realm;

import com.torrorel.app4android.interfaces.SelectionActivityItem;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Tag extends RealmObject implements SelectionActivityItem {
    /**
     * Two Tag objects with the same name refer to the same stored row.
     */
    @PrimaryKey
    private String name;

    public Tag(String tagName) {
        this.name = tagName;
    }

    /**
     * Realm builds managed instances through this no-argument constructor.
     */
    public Tag() {
        super();
    }

    @Override
    public int getShowIcon() {
        return 0;
    }

    @Override
    public String getShowText() {
        return name;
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

    @Override
    public String getValueText() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
