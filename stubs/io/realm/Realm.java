package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's database, whose native library cannot load on the JVM: an in-memory store
 * of RealmObjects that lives until the next init.
 */
public class Realm {

    private static List<RealmObject> store = new ArrayList<>();
    private List<RealmObject> transaction;

    public static void init(Context context) {
        store = new ArrayList<>();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : store) {
            if (clazz.isInstance(object)) {
                results.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(results);
    }

    public void beginTransaction() {
        transaction = new ArrayList<>();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        transaction.add(object);
        return object;
    }

    public void commitTransaction() {
        store.addAll(transaction);
        transaction = null;
    }

    public void close() {
    }
}
