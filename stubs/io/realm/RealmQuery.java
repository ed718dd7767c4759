/* Stand-in for Realm's RealmQuery: conditions on one model class run against the in-memory store; ANDed by
 * default, or() splits the group (AND binds tighter), not() negates the next condition or group. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {

    interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmStore.Model model;
    private final Deque<Group> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.model = RealmStore.model(clazz);
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, RealmStore.Kind.STRING);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalTo(fieldName, value, RealmStore.Kind.INTEGER);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalTo(fieldName, value, RealmStore.Kind.INTEGER);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equalTo(fieldName, value, RealmStore.Kind.FLOATING);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equalTo(fieldName, value, RealmStore.Kind.BOOLEAN);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equalTo(fieldName, value, RealmStore.Kind.DATE);
    }

    private RealmQuery<E> equalTo(String fieldName, final Object value, RealmStore.Kind kind) {
        final Field field = checkedField(fieldName, kind, value == null);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return RealmStore.valuesEqual(RealmStore.read(field, object), value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.STRING);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.INTEGER);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.INTEGER);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.FLOATING);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.BOOLEAN);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return notEqualTo(fieldName, value, RealmStore.Kind.DATE);
    }

    /**
     * A null field is not equal to any value, so it matches.
     */
    private RealmQuery<E> notEqualTo(String fieldName, final Object value, RealmStore.Kind kind) {
        final Field field = checkedField(fieldName, kind, value == null);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return !RealmStore.valuesEqual(RealmStore.read(field, object), value);
            }
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, RealmStore.Kind.STRING);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, values, RealmStore.Kind.INTEGER);
    }

    public RealmQuery<E> in(String fieldName, Boolean[] values) {
        return in(fieldName, values, RealmStore.Kind.BOOLEAN);
    }

    /**
     * Matches when the field equals any of the values.
     */
    private RealmQuery<E> in(String fieldName, Object[] values, RealmStore.Kind kind) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        boolean anyNull = false;
        for (Object value : values) {
            anyNull |= value == null;
        }
        final Field field = checkedField(fieldName, kind, anyNull);
        final Object[] choices = values.clone();
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object fieldValue = RealmStore.read(field, object);
                for (Object choice : choices) {
                    if (RealmStore.valuesEqual(fieldValue, choice)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    /**
     * Substring match; a null field never contains a non-null value.
     */
    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        final Field field = checkedField(fieldName, RealmStore.Kind.STRING, false);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                String fieldValue = (String) RealmStore.read(field, object);
                if (value == null) {
                    return true;
                }
                if (fieldValue == null) {
                    return false;
                }
                // Realm folds case only for Latin-1 letters; this stub lowercases any Unicode
                // letter with the root locale, so non-Latin text can match here where Realm would
                // not match it.
                if (casing == Case.INSENSITIVE) {
                    return fieldValue.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return fieldValue.contains(value);
            }
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        final Field field = model.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return RealmStore.read(field, object) == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        final Field field = model.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return RealmStore.read(field, object) != null;
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compare(fieldName, value, RealmStore.Kind.FLOATING, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compare(fieldName, value, RealmStore.Kind.DATE, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, value, RealmStore.Kind.FLOATING, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, RealmStore.Kind.DATE, 1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, RealmStore.Kind.INTEGER, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, value, RealmStore.Kind.FLOATING, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, RealmStore.Kind.DATE, -1, true);
    }

    /**
     * Keeps objects whose field compares to the value with the given sign (or equals it when
     * orEqual); a null field matches no comparison.
     */
    private RealmQuery<E> compare(String fieldName, final Object value, RealmStore.Kind kind, final int sign, final boolean orEqual) {
        if (value == null) {
            throw new IllegalArgumentException("A non-null value is needed to compare with.");
        }
        RealmStore.Kind fieldKind = model.kind(fieldName);
        if (fieldKind != kind && !(fieldKind == RealmStore.Kind.FLOATING && kind == RealmStore.Kind.INTEGER)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + fieldKind + ", expected " + kind + ".");
        }
        final Field field = model.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object fieldValue = RealmStore.read(field, object);
                if (fieldValue == null) {
                    return false;
                }
                int result = Integer.signum(RealmStore.compareValues(fieldValue, value));
                return result == sign || (orEqual && result == 0);
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without a matching beginGroup().");
        }
        Group group = groups.pop();
        return add(group.build());
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        model.field(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * The matching stored (managed) objects, in store order unless sorted.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new IllegalStateException("A group was begun but not ended.");
        }
        Condition condition = groups.peek().build();
        List<E> matches = new ArrayList<>();
        synchronized (RealmStore.LOCK) {
            for (RealmObject object : realm.store().table(clazz)) {
                if (condition.matches(object)) {
                    matches.add((E) object);
                }
            }
        }
        if (sortField != null) {
            RealmStore.sort(matches, model, new String[]{sortField}, new Sort[]{sortOrder});
        }
        return new RealmResults<>(clazz, matches);
    }

    /**
     * The first match (after sorting, if sorted), or null.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * The largest value of a numeric field among the matches (Long for integer fields, Double for
     * floating ones), or null when nothing matches.
     */
    public Number max(String fieldName) {
        return RealmStore.aggregate(model, fieldName, findAll(), false);
    }

    private Field checkedField(String fieldName, RealmStore.Kind kind, boolean nullValue) {
        Field field = model.field(fieldName);
        RealmStore.Kind fieldKind = model.kind(fieldName);
        if (fieldKind != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + fieldKind + ", expected " + kind + ".");
        }
        if (nullValue && field.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable, so it cannot be compared with null.");
        }
        return field;
    }

    /**
     * Realm checks the thread and the open state on every condition method. This stub checks them
     * only in findAll, so adding conditions from another thread or after close does not throw
     * here.
     */
    private RealmQuery<E> add(Condition condition) {
        groups.peek().add(condition);
        return this;
    }

    /** One bracket level: alternatives (split by or()), each a list of ANDed conditions. */
    private static final class Group {
        final List<List<Condition>> alternatives = new ArrayList<>();
        boolean negateNext;

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(final Condition condition) {
            Condition added = condition;
            if (negateNext) {
                negateNext = false;
                added = new Condition() {
                    @Override
                    public boolean matches(Object object) {
                        return !condition.matches(object);
                    }
                };
            }
            alternatives.get(alternatives.size() - 1).add(added);
        }

        void or() {
            if (alternatives.get(alternatives.size() - 1).isEmpty()) {
                throw new IllegalStateException("Missing left-hand side of OR.");
            }
            alternatives.add(new ArrayList<Condition>());
        }

        Condition build() {
            if (negateNext) {
                throw new IllegalStateException("not() must be followed by a condition or a group.");
            }
            if (alternatives.size() > 1 && alternatives.get(alternatives.size() - 1).isEmpty()) {
                throw new IllegalStateException("Missing right-hand side of OR.");
            }
            final List<List<Condition>> snapshot = new ArrayList<>();
            for (List<Condition> conditions : alternatives) {
                snapshot.add(new ArrayList<>(conditions));
            }
            return new Condition() {
                @Override
                public boolean matches(Object object) {
                    for (List<Condition> conditions : snapshot) {
                        boolean all = true;
                        for (Condition condition : conditions) {
                            if (!condition.matches(object)) {
                                all = false;
                                break;
                            }
                        }
                        if (all) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
    }
}
