/*
 * Holds a notification as a Realm row keyed by notification_id, with its content, an action type
 * and an action detail. Each field can be read through a getter, and none has a setter.
 */
package com.torrorel.app4android.pojos.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Notification extends RealmObject {
    @Ignore
    public static final int ACTION_TYPE_URL = 1;
    @Ignore
    public static final int ACTION_TYPE_VIEW = 2;
    @Ignore
    public static final String VIEW_REFERRAL = "referral_view";

    public int getNotification_id() {
        return notification_id;
    }

    public String getNotification_content() {
        return notification_content;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getAction_detail() {
        return action_detail;
    }

    @PrimaryKey
    private int notification_id;
    private String notification_content;
    private int action_type;
    private String action_detail;

    public Notification() {
    }
}
