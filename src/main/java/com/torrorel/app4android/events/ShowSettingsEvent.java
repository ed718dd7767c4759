/*
 * Event naming which single settings item to show. It holds the SettingDetailItem.SingleItemType
 * passed in and exposes it read-only.
 */
package com.torrorel.app4android.events;

import com.torrorel.app4android.ui.more.views.SettingDetailItem;

public class ShowSettingsEvent {
    private SettingDetailItem.SingleItemType singleItemType;
    public ShowSettingsEvent(SettingDetailItem.SingleItemType singleItemType){
        this.singleItemType = singleItemType;
    }

    public SettingDetailItem.SingleItemType getSingleItemType() {
        return singleItemType;
    }
}
