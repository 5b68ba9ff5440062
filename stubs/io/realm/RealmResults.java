package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Stand-in for Realm's query results: a list that sorts by a field of its objects.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String field, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        sorted.sort(Comparator.comparing(object -> (Comparable<Object>) object.get(field)));
        return sorted;
    }
}
