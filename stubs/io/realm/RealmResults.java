/* Stand-in for Realm's RealmResults: the read-only list a query returns, holding the stored (managed)
 * objects themselves. It is a snapshot taken when the query ran: objects deleted later stay in it. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * The first object, or null when there is none (callers test the result for null).
     */
    public E first() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    /**
     * A new result list in the given order; this one is unchanged.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    private RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        List<E> sorted = new ArrayList<>(objects);
        RealmStore.sort(sorted, RealmStore.model(clazz), fieldNames, sortOrders);
        return new RealmResults<>(clazz, sorted);
    }

    /**
     * The sum of a numeric field (Long for integer fields, Double for floating ones); zero when
     * the list is empty.
     */
    public Number sum(String fieldName) {
        return RealmStore.aggregate(RealmStore.model(clazz), fieldName, objects, true);
    }
}
