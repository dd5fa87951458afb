/*
 * Migrates the Realm schema from version 0 to 1 by reworking the RealmIBeacon table. Any other
 * pair of versions passes through unchanged.
 */
package com.garsarel.yunjingnavi.database;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 *  数据库版本迁移
 */

public class IBeaconMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0 && newVersion == 1) {
            // update_time is removed and then added again as an indexed String, so its old values
            // are not kept. db_floor_sub is added as a new indexed field.
            schema.get("RealmIBeacon")
                    .addField("db_floor_sub", String.class, FieldAttribute.INDEXED)
                    .removeField("db_id")
                    .removeField("db_status")
                    .removeField("bd_name")
                    .removeField("update_time")
                    .removeField("bdg_id")
                    .addField("update_time", String.class, FieldAttribute.INDEXED);
            oldVersion++;
        }
    }
}
