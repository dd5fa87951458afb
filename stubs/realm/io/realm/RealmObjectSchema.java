/* Stand-in for Realm's RealmObjectSchema: adds and removes a stored class's fields. */
package io.realm;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

public class RealmObjectSchema {

    private final List<JsonObject> rows;

    RealmObjectSchema(List<JsonObject> rows) {
        this.rows = rows;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        for (JsonObject row : rows) {
            // A field that already exists is kept silently here, where Realm throws
            // IllegalArgumentException.
            if (!row.has(fieldName)) {
                row.add(fieldName, JsonNull.INSTANCE);
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        for (JsonObject row : rows) {
            row.remove(fieldName);
        }
        return this;
    }
}
