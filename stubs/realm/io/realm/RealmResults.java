/* Stand-in for Realm's RealmResults: the objects a query found, read as copies. */
package io.realm;

import com.google.gson.JsonObject;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /**
     * This is a fixed list taken when the query ran, unlike Realm's live results, which follow
     * later writes.
     */
    private final List<JsonObject> rows;

    RealmResults(Realm realm, Class<E> clazz, List<JsonObject> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return realm.fromRow(rows.get(index), clazz);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<JsonObject> table = realm.rows(clazz);
        boolean changed = false;
        for (JsonObject row : rows) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    table.remove(i);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }
}
