/*
 * Part of the Realm stand-in (no JVM build of Realm exists): the objects of one store file, kept
 * per class as JSON rows and written to the file on each commit, so they outlive the process.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RealmStore {

    private static final Map<String, RealmStore> OPEN = new HashMap<>();

    final Gson gson = new Gson();
    private final File file;
    long version;
    Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    private RealmStore(File file) {
        this.file = file;
    }

    static synchronized RealmStore open(RealmConfiguration configuration) {
        String key = configuration.file.getAbsolutePath();
        RealmStore store = OPEN.get(key);
        if (store == null) {
            store = new RealmStore(configuration.file);
            store.load(configuration);
            OPEN.put(key, store);
        }
        return store;
    }

    private void load(RealmConfiguration configuration) {
        version = configuration.schemaVersion;
        if (!file.exists()) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            long stored = root.get("version").getAsLong();
            for (Map.Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
                List<JsonObject> rows = table(table.getKey());
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
            if (stored > version) {
                throw new IllegalArgumentException("store version " + stored + " is newer than " + version);
            }
            if (stored < version) {
                if (configuration.migration == null) {
                    // Where Realm needs a migration and has none, it throws
                    // RealmMigrationNeededException; this stub throws IllegalStateException
                    // whenever the stored version is lower.
                    throw new IllegalStateException("a migration is needed from version " + stored);
                }
                configuration.migration.migrate(new DynamicRealm(this), stored, version);
                save();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    Map<String, List<JsonObject>> copyTables() {
        Map<String, List<JsonObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : table.getValue()) {
                rows.add(row.deepCopy());
            }
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    void save() {
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        JsonObject all = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : table.getValue()) {
                rows.add(row);
            }
            all.add(table.getKey(), rows);
        }
        root.add("tables", all);
        try {
            file.getParentFile().mkdirs();
            // The whole store is rewritten as JSON text on each save, where Realm keeps its own
            // binary file format.
            Files.write(file.toPath(), gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
