package io.realm;

/**
 * Stand-in for Realm's model base class; RealmQuery reads the subclasses' fields by name.
 */
public abstract class RealmObject {

    Object get(String field) {
        try {
            java.lang.reflect.Field f = getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }
}
