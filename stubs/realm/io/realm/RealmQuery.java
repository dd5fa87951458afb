/* Stand-in for Realm's RealmQuery: equality conditions on the model's own fields. */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value == null ? null : String.valueOf(value));
    }

    private RealmQuery<E> condition(String fieldName, String value) {
        try {
            clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + clazz.getSimpleName() + "'.");
        }
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : realm.rows(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(JsonObject row) {
        for (int i = 0; i < fields.size(); i++) {
            JsonElement actual = row.get(fields.get(i));
            String text = actual == null || actual.isJsonNull() ? null : actual.getAsString();
            // Values are compared as text, so an Integer condition also matches a string field
            // holding the same digits, where Realm rejects the type mismatch with
            // IllegalArgumentException.
            if (text == null ? values.get(i) != null : !text.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
