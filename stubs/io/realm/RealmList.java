/* Stand-in for Realm's RealmList: the list type of to-many model fields. A managed object's list is the
 * stored list itself; a list made with new is unmanaged. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        Collections.addAll(this, objects);
    }

    /**
     * The largest value of a numeric field over the list's objects (Long for integer fields, Double
     * for floating ones), or null when the list holds no object.
     */
    public Number max(String fieldName) {
        for (E object : this) {
            if (object != null) {
                return RealmStore.aggregate(RealmStore.model(object.getClass()), fieldName, this, false);
            }
        }
        return null;
    }
}
