/*
 * Stand-in for Realm (no JVM build exists): transactions over a RealmStore, copies in and out by
 * value, primary keys from the model's @PrimaryKey field, and queries on the model's fields.
 */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private Map<String, List<JsonObject>> snapshot;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm(RealmStore.open(defaultConfiguration));
    }

    public void beginTransaction() {
        if (snapshot != null) {
            throw new IllegalStateException("A transaction is already in progress");
        }
        snapshot = store.copyTables();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.save();
        snapshot = null;
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.tables = snapshot;
        snapshot = null;
    }

    void checkInTransaction() {
        if (snapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    /**
     * Returns the caller's own object, not a managed copy as real Realm does, so later changes to
     * it are not saved without another copy call.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(store(object, false));
        }
        return copied;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(store(object, true));
        }
        return copied;
    }

    /**
     * The returned object is unmanaged here, unlike real Realm, so setting its fields after this
     * call does not change the stored row.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            Field key = primaryKey(clazz);
            if (key == null) {
                throw new IllegalStateException(clazz.getSimpleName() + " has no primary key");
            }
            key.set(object, store.gson.fromJson(String.valueOf(primaryKeyValue), key.getType()));
            return store(object, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                store(store.gson.fromJson(json.getJSONObject(i).toString(), clazz), false);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not create JSON array from string", e);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.table(clazz.getSimpleName()).clear();
    }

    public void deleteAll() {
        checkInTransaction();
        store.tables.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Does nothing; real Realm releases the instance on close and rejects any further use of it.
     */
    public void close() {
    }

    List<JsonObject> rows(Class<?> clazz) {
        return store.table(clazz.getSimpleName());
    }

    <E> E fromRow(JsonObject row, Class<E> clazz) {
        return store.gson.fromJson(row, clazz);
    }

    private <E extends RealmObject> E store(E object, boolean update) {
        checkInTransaction();
        List<JsonObject> rows = rows(object.getClass());
        JsonObject row = store.gson.toJsonTree(object).getAsJsonObject();
        Field key = primaryKey(object.getClass());
        if (key != null) {
            JsonElement value = row.get(key.getName());
            for (int i = 0; i < rows.size(); i++) {
                if (value != null && value.equals(rows.get(i).get(key.getName()))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                    rows.set(i, row);
                    return object;
                }
            }
        }
        rows.add(row);
        return object;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
