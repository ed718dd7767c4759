/* Stand-in for Realm's Realm: the app's local database kept in memory (one RealmStore per realm file path);
 * instances are per thread and reference-counted, and writes need the store's one-thread-at-a-time transaction. */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN_INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final String path;
    private final RealmStore store;
    private final Thread thread;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        path = configuration.path();
        store = RealmStore.open(path);
        thread = Thread.currentThread();
    }

    /**
     * Sets the default configuration to "default.realm" in the app's files folder, once per
     * application: later calls from the same application keep the configuration set since.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != appContext) {
            applicationContext = appContext;
            defaultConfiguration = new RealmConfiguration.Builder(appContext).build();
        }
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Returns this thread's open instance for the default configuration, or opens one; each call
     * must be paired with a close().
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> open = OPEN_INSTANCES.get();
        Realm realm = open.get(configuration.path());
        if (realm == null) {
            realm = new Realm(configuration);
            open.put(realm.path, realm);
        }
        realm.references++;
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Blocks while another thread holds this store's write transaction.
     */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        store.lockWrites();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed outside of a write transaction.");
        }
        inTransaction = false;
        store.unlockWrites();
    }

    /**
     * Inserts a copy of the object, or, when an object with the same @PrimaryKey is stored, overwrites
     * that one's fields in place. Linked objects and RealmList elements are stored the same way (those
     * without a primary key as new objects). Returns the managed object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyOrUpdate(object);
    }

    /**
     * A detached deep copy of a managed object: later changes to it are not stored, and @Ignore
     * fields are left as the model's constructor sets them.
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkIfValid();
        return store.detach(realmObject, new IdentityHashMap<RealmObject, RealmObject>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        ArrayList<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        Map<RealmObject, RealmObject> copied = new IdentityHashMap<>();
        for (E object : realmObjects) {
            copies.add(store.detach(object, copied));
        }
        return copies;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    /**
     * Every instance reads the shared store directly, so there is nothing newer to move to.
     */
    public void refresh() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    /**
     * Releases one reference; the last one closes the instance. A write transaction still open then
     * is ended (what it wrote stays in the store: there is no rollback).
     */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (references <= 0) {
            return;
        }
        references--;
        if (references == 0) {
            if (inTransaction) {
                inTransaction = false;
                store.unlockWrites();
            }
            Map<String, Realm> open = OPEN_INSTANCES.get();
            if (open.get(path) == this) {
                open.remove(path);
            }
        }
    }

    RealmStore store() {
        return store;
    }

    void checkIfValid() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
