// A stand-in for Realm's query (see Realm.java): every stored object of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<RealmObject> stored;

    RealmQuery(Class<E> clazz, List<RealmObject> stored) {
        this.clazz = clazz;
        this.stored = stored;
    }

    public E findFirst() {
        return stored.isEmpty() ? null : clazz.cast(stored.get(0));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(stored);
    }
}
