/* Stand-in for Realm's RealmObject: base class of the models. An instance held by a store (returned by
 * a query or by copyToRealmOrUpdate) is managed; any other instance is a plain unmanaged object. */
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this managed object from its store and from every RealmList or link that points at it.
     * Needs the store's write transaction on this thread.
     */
    public final void deleteFromRealm() {
        RealmStore.deleteFromRealm(this);
    }
}
