/* Stand-in for Realm's RealmSchema: the stored classes by name. */
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return store.tables.containsKey(className) ? new RealmObjectSchema(store.table(className)) : null;
    }
}
