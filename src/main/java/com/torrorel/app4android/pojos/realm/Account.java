/*
 * Realm-stored account record that also acts as an item in a selection list. Realm keys each
 * record by its integer id. The selection interface reads the name as the label and the id as the
 * value, and it reads a color converted from the stored color string. It shows no icon.
 */
package com.torrorel.app4android.pojos.realm;

import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.utils.UIUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Extends RealmObject, so Realm persists every non-static field below unless it is marked
 * otherwise.
 */
public class Account extends RealmObject implements SelectionActivityItem {
    private String color;
    private String type;
    private String name;

    /**
     * Realm enforces uniqueness on this key, and getValueText exposes it as the selection value.
     */
    @PrimaryKey
    private int id;
    private int order;
    private int symbol;
    private String currency;
    private boolean status_reminder;
    private String payment_reminder;
    private boolean disabled;

    /**
     * Realm needs a public no-argument constructor to create managed instances when it reads
     * records back.
     */
    public Account()
    {
    }
    public Account(int id, String name, String type, int order, String color, int symbol, String currency, boolean status_reminder, String payment_reminder, boolean disabled)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.order = order;
        this.color = color;
        this.symbol = symbol;
        this.currency = currency;
        this.status_reminder = status_reminder;
        this.payment_reminder = payment_reminder;
        this.disabled = disabled;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getShowText() {
        return this.name;
    }
    /**
     * Returns the id as a decimal string: id 7 yields "7", and a selection handler would have to
     * parse it back to find the record.
     */
    public String getValueText()
    {
        return String.valueOf(this.id);
    }

    /**
     * Always true, so a list can always paint this item with getShowColor.
     */
    public boolean hasColor() {
        return true;
    }

    /**
     * Converts the stored color string to an int color through UIUtil.getColorByRgb; the string
     * must be in whatever form that method accepts.
     */
    public int getShowColor() {
        return UIUtil.getColorByRgb(this.color);
    }

    public boolean hasIcon() {
        return false;
    }

    /**
     * Returns 0 because hasIcon is false; callers should check hasIcon before using this value.
     */
    public int getShowIcon() {
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSymbol() {
        return symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isStatus_reminder() {
        return status_reminder;
    }

    public void setStatus_reminder(boolean status_reminder) {
        this.status_reminder = status_reminder;
    }

    public String getPayment_reminder() {
        return payment_reminder;
    }

    public void setPayment_reminder(String payment_reminder) {
        this.payment_reminder = payment_reminder;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Reads the same field as isDisabled, so the two getters always agree.
     */
    public boolean isDisable() {
        return this.disabled;
    }
}
