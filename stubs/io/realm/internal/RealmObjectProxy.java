/* Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of the generated managed
 * proxies; only the hook Receipt's constructor calls. No class here implements it. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
