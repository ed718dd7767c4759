/* Stand-in for Realm's storage engine: in-memory tables per realm file path (managed objects in insertion
 * order), model metadata read by reflection (@PrimaryKey, @Ignore), and the value rules queries share. */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Copies objects into the store for a path through store, which matches stored objects by primary
 * key and keeps one copy per source so that cyclic links end, and copies managed objects back out
 * through detachCopy. Deleting takes objects out of their table and clears every to-one link and
 * RealmList entry that pointed at them, in every table of that store. Two static maps are shared
 * by all stores: OWNERS ties each managed object to its store and is touched under LOCK, and
 * MODELS caches each class's reflected fields under its own monitor. writeLock is a separate
 * ReentrantLock, and deleteFromRealm throws unless the calling thread holds it.
 */
final class RealmStore {
    /** Guards every store's tables and the owner map. Never held while waiting for a write lock. */
    static final Object LOCK = new Object();

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<RealmObject, RealmStore> OWNERS = new IdentityHashMap<>();
    private static final Map<Class<?>, Model> MODELS = new HashMap<>();

    enum Kind { STRING, INTEGER, FLOATING, BOOLEAN, DATE, OBJECT, LIST, OTHER }

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private RealmStore() {
    }

    /**
     * The store for this path, made on first use. Realm makes its file when a realm is first opened,
     * and FileManager.sendRealmViaEmail copies that file, so an empty one is made here too; the
     * objects themselves stay in memory.
     */
    static RealmStore open(String path) {
        synchronized (LOCK) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore();
                STORES.put(path, store);
                File file = new File(path);
                try {
                    File directory = file.getParentFile();
                    if (directory != null && (directory.isDirectory() || directory.mkdirs())) {
                        file.createNewFile();
                    }
                } catch (IOException ignored) {
                    // The file is only a placeholder; the store works without it.
                }
            }
            return store;
        }
    }

    void lockWrites() {
        writeLock.lock();
    }

    void unlockWrites() {
        writeLock.unlock();
    }

    /** The stored objects of a class, in insertion order; read it while holding LOCK. */
    List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyOrUpdate(E object) {
        synchronized (LOCK) {
            Model model = model(object.getClass());
            if (model.primaryKey == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + model.type);
            }
            return (E) store(object, new IdentityHashMap<RealmObject, RealmObject>());
        }
    }

    private RealmObject store(RealmObject source, Map<RealmObject, RealmObject> stored) {
        if (OWNERS.get(source) == this) {
            return source;
        }
        RealmObject target = stored.get(source);
        if (target != null) {
            return target;
        }
        Model model = model(source.getClass());
        if (model.primaryKey != null) {
            Object key = read(model.primaryKey, source);
            for (RealmObject candidate : table(model.type)) {
                if (valuesEqual(read(model.primaryKey, candidate), key)) {
                    target = candidate;
                    break;
                }
            }
        }
        if (target == null) {
            // Added before its fields are copied, so that a linked object with the same key found
            // during the copy resolves to this one.
            target = model.newInstance();
            if (model.primaryKey != null) {
                write(model.primaryKey, target, read(model.primaryKey, source));
            }
            table(model.type).add(target);
            OWNERS.put(target, this);
        }
        stored.put(source, target);
        for (Field field : model.fields) {
            Object value = read(field, source);
            Kind kind = model.kinds.get(field.getName());
            if (kind == Kind.LIST) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add(element instanceof RealmObject ? store((RealmObject) element, stored) : copyValue(element));
                    }
                }
                value = list;
            } else if (kind == Kind.OBJECT && value != null) {
                value = store((RealmObject) value, stored);
            } else {
                value = copyValue(value);
            }
            write(field, target, value);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E detach(E object, Map<RealmObject, RealmObject> copied) {
        synchronized (LOCK) {
            if (object == null || OWNERS.get(object) != this) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            return (E) detachCopy(object, copied);
        }
    }

    private RealmObject detachCopy(RealmObject source, Map<RealmObject, RealmObject> copied) {
        RealmObject copy = copied.get(source);
        if (copy != null) {
            return copy;
        }
        Model model = model(source.getClass());
        copy = model.newInstance();
        copied.put(source, copy);
        for (Field field : model.fields) {
            Object value = read(field, source);
            Kind kind = model.kinds.get(field.getName());
            if (kind == Kind.LIST) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add(element instanceof RealmObject ? detachCopy((RealmObject) element, copied) : copyValue(element));
                    }
                }
                value = list;
            } else if (kind == Kind.OBJECT && value != null) {
                value = detachCopy((RealmObject) value, copied);
            } else {
                value = copyValue(value);
            }
            write(field, copy, value);
        }
        return copy;
    }

    static void deleteFromRealm(RealmObject object) {
        synchronized (LOCK) {
            RealmStore store = OWNERS.get(object);
            if (store == null) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            if (!store.writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
            Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
            doomed.add(object);
            store.remove(object.getClass(), doomed);
        }
    }

    void deleteAll(Class<?> type) {
        synchronized (LOCK) {
            model(type);
            Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
            doomed.addAll(table(type));
            remove(type, doomed);
        }
    }

    /**
     * Takes the objects out of their table and, as Realm does with links to a deleted object, out of
     * every stored RealmList and to-one link.
     */
    private void remove(Class<?> type, Set<RealmObject> doomed) {
        for (Iterator<RealmObject> it = table(type).iterator(); it.hasNext(); ) {
            if (doomed.contains(it.next())) {
                it.remove();
            }
        }
        for (RealmObject object : doomed) {
            OWNERS.remove(object);
        }
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            Model model = model(entry.getKey());
            for (Field field : model.fields) {
                Kind kind = model.kinds.get(field.getName());
                if (kind != Kind.LIST && kind != Kind.OBJECT) {
                    continue;
                }
                for (RealmObject holder : entry.getValue()) {
                    Object value = read(field, holder);
                    if (kind == Kind.OBJECT && value != null && doomed.contains(value)) {
                        write(field, holder, null);
                    } else if (kind == Kind.LIST && value != null) {
                        for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext(); ) {
                            Object element = it.next();
                            if (element instanceof RealmObject && doomed.contains(element)) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private static Object copyValue(Object value) {
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /* ---- Model metadata ---- */

    static final class Model {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final Map<String, Kind> kinds = new HashMap<>();
        Field primaryKey;
        private Constructor<?> constructor;

        private Model(Class<?> type) {
            this.type = type;
        }

        /** A stored field by name; @Ignore, static and transient fields are not stored. */
        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
            }
            return field;
        }

        Kind kind(String name) {
            field(name);
            return kinds.get(name);
        }

        RealmObject newInstance() {
            try {
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
            }
        }
    }

    static Model model(Class<?> type) {
        synchronized (MODELS) {
            Model model = MODELS.get(type);
            if (model != null) {
                return model;
            }
            if (type.getSuperclass() != RealmObject.class) {
                throw new IllegalArgumentException(type + " is not part of the schema for this Realm.");
            }
            model = new Model(type);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                model.fields.add(field);
                model.byName.put(field.getName(), field);
                model.kinds.put(field.getName(), kindOf(field.getType()));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    model.primaryKey = field;
                }
            }
            try {
                model.constructor = type.getDeclaredConstructor();
                model.constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type + " needs a constructor without arguments.", e);
            }
            MODELS.put(type, model);
            return model;
        }
    }

    static Kind kindOf(Class<?> type) {
        if (type == String.class) {
            return Kind.STRING;
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
            return Kind.INTEGER;
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return Kind.FLOATING;
        } else if (type == boolean.class || type == Boolean.class) {
            return Kind.BOOLEAN;
        } else if (type == Date.class) {
            return Kind.DATE;
        } else if (RealmList.class.isAssignableFrom(type)) {
            return Kind.LIST;
        } else if (RealmObject.class.isAssignableFrom(type)) {
            return Kind.OBJECT;
        }
        return Kind.OTHER;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---- Value rules ---- */

    /** Numbers compare by value (integer or floating), dates by instant, nulls only with nulls. */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isFloating(a) || isFloating(b)) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.equals(b);
    }

    /** Sort order: null first, then by value; strings by Realm's letter order (see compareStrings). */
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isFloating(a) || isFloating(b)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof String && b instanceof String) {
            return compareStrings((String) a, (String) b);
        }
        throw new IllegalArgumentException("Values of " + a.getClass() + " and " + b.getClass() + " cannot be compared.");
    }

    private static boolean isFloating(Object number) {
        return number instanceof Double || number instanceof Float;
    }

    private static final String SYMBOL_ORDER = "'- !\"#$%&()*,./:;?_+<=>@[\\]^`{|}~";

    /**
     * Realm sorts strings character by character in its own order: symbols, then digits, then
     * letters with each lower-case letter just before its capital (a A b B ...); other characters
     * follow by code point. A string sorts before the longer strings it begins.
     */
    static int compareStrings(String a, String b) {
        int length = Math.min(a.length(), b.length());
        for (int i = 0; i < length; i++) {
            int difference = Integer.compare(charWeight(a.charAt(i)), charWeight(b.charAt(i)));
            if (difference != 0) {
                return difference;
            }
        }
        return Integer.compare(a.length(), b.length());
    }

    private static int charWeight(char c) {
        int symbol = SYMBOL_ORDER.indexOf(c);
        if (symbol >= 0) {
            return symbol;
        } else if (c >= '0' && c <= '9') {
            return 100 + (c - '0');
        } else if (c >= 'a' && c <= 'z') {
            return 200 + (c - 'a') * 2;
        } else if (c >= 'A' && c <= 'Z') {
            return 200 + (c - 'A') * 2 + 1;
        } else if (c < 128) {
            return 50 + c;
        }
        return 1000 + c;
    }

    /** Sorts in place, stably, by the fields in turn. */
    static <T> void sort(List<T> objects, Model model, String[] fieldNames, Sort[] orders) {
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            Kind kind = model.kind(fieldNames[i]);
            if (kind == Kind.LIST || kind == Kind.OBJECT || kind == Kind.OTHER) {
                throw new IllegalArgumentException("Field '" + fieldNames[i] + "' cannot be used to sort.");
            }
            fields[i] = model.field(fieldNames[i]);
        }
        final Sort[] sortOrders = orders.clone();
        synchronized (LOCK) {
            Collections.sort(objects, new Comparator<T>() {
                @Override
                public int compare(T o1, T o2) {
                    for (int i = 0; i < fields.length; i++) {
                        int result = compareValues(read(fields[i], o1), read(fields[i], o2));
                        if (result != 0) {
                            return sortOrders[i] == Sort.DESCENDING ? -result : result;
                        }
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Sum or maximum of a numeric field, skipping nulls: a Long for integer fields, a Double for
     * floating ones. The maximum of no values is null, the sum of none is zero.
     */
    static Number aggregate(Model model, String fieldName, Iterable<?> objects, boolean sum) {
        Kind kind = model.kind(fieldName);
        if (kind != Kind.INTEGER && kind != Kind.FLOATING) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Field field = model.field(fieldName);
        long longResult = 0;
        double doubleResult = 0;
        boolean found = false;
        synchronized (LOCK) {
            for (Object object : objects) {
                Number value = object == null ? null : (Number) read(field, object);
                if (value == null) {
                    continue;
                }
                if (sum) {
                    longResult += value.longValue();
                    doubleResult += value.doubleValue();
                } else if (!found || (kind == Kind.INTEGER ? value.longValue() > longResult : value.doubleValue() > doubleResult)) {
                    longResult = value.longValue();
                    doubleResult = value.doubleValue();
                }
                found = true;
            }
        }
        if (!sum && !found) {
            return null;
        }
        return kind == Kind.INTEGER ? (Number) longResult : (Number) doubleResult;
    }
}
