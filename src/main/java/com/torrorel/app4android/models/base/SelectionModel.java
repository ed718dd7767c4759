/*
 * Realm-persisted wrapper that stores a single String value.
 */
package com.torrorel.app4android.models.base;

import io.realm.RealmObject;

public class SelectionModel extends RealmObject {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Realm needs this public no-argument constructor to create managed instances.
     */
    public SelectionModel(){}
    public SelectionModel(String value){
        this.value=value;
    }
}
