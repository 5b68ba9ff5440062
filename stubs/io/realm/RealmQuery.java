package io.realm;

import java.util.Objects;

/**
 * Stand-in for Realm's query: filters the stored objects of one class by their fields.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> results;

    RealmQuery(RealmResults<E> results) {
        this.results = results;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        results.removeIf(object -> !Objects.equals(object.get(field), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }
}
