// A stand-in for Realm's live query results (see Realm.java).
package io.realm;

import java.util.List;

public class RealmResults<E extends RealmObject> {

    private final List<RealmObject> stored;

    RealmResults(List<RealmObject> stored) {
        this.stored = stored;
    }

    /**
     * Removes the results' objects from the store.
     */
    public void clear() {
        stored.clear();
    }
}
