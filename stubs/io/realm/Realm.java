// A stand-in for Realm's Java library, which runs only on Android devices: a small in-memory store
// with the members that MainActivity calls. Objects are kept per class, in the order stored, for
// the life of the process.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, objectsOf(clazz));
    }

    /**
     * One process and one thread: a transaction has nothing to lock or roll back here.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * The store stays in memory for the life of the process, so closing has nothing to release.
     */
    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        objectsOf(object.getClass()).add(object);
        return object;
    }

    private List<RealmObject> objectsOf(Class<?> clazz) {
        return objects.computeIfAbsent(clazz, key -> new ArrayList<>());
    }
}
